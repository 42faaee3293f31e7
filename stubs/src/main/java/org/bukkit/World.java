// Stand-in for Bukkit's World (not Bukkit): chunks that load on demand and the shulker boxes placed in it. It is also
// the level that the stand-in's block entities belong to.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

public final class World {
    private final UUID uid = UUID.randomUUID();
    private final Map<Long, Chunk> loadedChunks = new LinkedHashMap<>();
    private final Map<BlockPos, ShulkerBoxBlockEntity> blockEntities = new LinkedHashMap<>();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() { };

    public UUID getUID() {
        return uid;
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.containsKey(key(x, z));
    }

    /** Loads the chunk when it is not loaded. */
    public Chunk getChunkAt(int x, int z) {
        return loadedChunks.computeIfAbsent(key(x, z), key -> new Chunk(this, x, z));
    }

    public Chunk[] getLoadedChunks() {
        return loadedChunks.values().toArray(new Chunk[0]);
    }

    public void unloadChunk(int x, int z) {
        loadedChunks.remove(key(x, z));
    }

    public Map<BlockPos, ShulkerBoxBlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xffffffffL);
    }
}
