// Stand-in for Bukkit's Block (not Bukkit): a placed shulker box's position.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.craftbukkit.block.CraftBlockEntityState;

import net.minecraft.core.BlockPos;

public final class Block {
    private final World world;
    private final BlockPos pos;

    public Block(World world, BlockPos pos) {
        this.world = world;
        this.pos = pos;
    }

    /**
     * Wraps null when no box is there; Bukkit gives any block a state.
     */
    public BlockState getState() {
        return new CraftBlockEntityState(world.getBlockEntities().get(pos));
    }

    public Chunk getChunk() {
        return world.getChunkAt(pos.x() >> 4, pos.z() >> 4);
    }

    public int getX() {
        return pos.x();
    }

    public int getY() {
        return pos.y();
    }

    public int getZ() {
        return pos.z();
    }
}
