// Stand-in for CraftBukkit's CraftItem (not CraftBukkit): a dropped item entity and the players tracking it. It is
// valid while its chunk is loaded.
package org.bukkit.craftbukkit.entity;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import net.minecraft.world.entity.item.ItemEntity;

public final class CraftItem {
    private final ItemEntity handle;
    private final World world;
    private final int chunkX;
    private final int chunkZ;
    private final Set<Player> trackedBy = new LinkedHashSet<>();

    public CraftItem(ItemEntity handle, World world, int chunkX, int chunkZ) {
        this.handle = handle;
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public ItemEntity getHandle() {
        return handle;
    }

    public boolean isValid() {
        return world.isChunkLoaded(chunkX, chunkZ);
    }

    /** The live set: the stand-in server adds the players who start tracking the item. */
    public Set<Player> getTrackedBy() {
        return trackedBy;
    }

    public ItemStack getItemStack() {
        return new ItemStack(handle.getItem().getId().toUpperCase(Locale.ROOT));
    }
}
