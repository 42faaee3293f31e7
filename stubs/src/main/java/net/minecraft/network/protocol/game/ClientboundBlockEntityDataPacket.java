// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (not Minecraft's code): a block entity's tag for clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ClientboundBlockEntityDataPacket implements Packet {
    private final BlockPos pos;
    private final BlockEntityType type;
    private final CompoundTag tag;

    /**
     * Private as in Minecraft, which builds the packet through static create factories absent
     * here.
     */
    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return pos + " " + tag;
    }
}
