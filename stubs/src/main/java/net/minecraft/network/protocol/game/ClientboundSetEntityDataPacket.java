// Stand-in for Minecraft's ClientboundSetEntityDataPacket (not Minecraft's code): changed data values of one entity.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData.DataValue;
import net.minecraft.world.item.ItemStack;

public final class ClientboundSetEntityDataPacket implements Packet {
    private final int id;
    private final List<DataValue> packedItems;

    public ClientboundSetEntityDataPacket(int id, List<DataValue> packedItems) {
        this.id = id;
        this.packedItems = packedItems;
    }

    /** The same packet with that component taken off every stack it carries, as a sanitizer sends it. */
    public ClientboundSetEntityDataPacket without(String component) {
        return new ClientboundSetEntityDataPacket(id, packedItems.stream()
            .map(value -> value.value() instanceof ItemStack stack ? new DataValue(value.id(), stack.without(component)) : value)
            .toList());
    }

    @Override
    public String toString() {
        return id + " " + packedItems;
    }
}
