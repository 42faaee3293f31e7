// Stand-in for Bukkit's Chunk (not Bukkit): 16 by 16 columns of a world, and the players who see them.
package org.bukkit;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.block.CraftBlockEntityState;
import org.bukkit.entity.Player;

public final class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private final Set<Player> playersSeeing = new LinkedHashSet<>();

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /** The live set: the stand-in server adds and removes players as they start and stop seeing the chunk. */
    public Set<Player> getPlayersSeeingChunk() {
        return playersSeeing;
    }

    /** The stand-in's states always reach the live block entity, so useSnapshot changes nothing. */
    public BlockState[] getTileEntities(boolean useSnapshot) {
        return world.getBlockEntities().values().stream()
            .filter(box -> box.getBlockPos().x() >> 4 == x && box.getBlockPos().z() >> 4 == z)
            .map(CraftBlockEntityState::new)
            .toArray(BlockState[]::new);
    }
}
