// Stand-in for Bukkit's ItemSpawnEvent (not Bukkit): a dropped item entity spawns.
package org.bukkit.event.entity;

import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.event.Event;

public final class ItemSpawnEvent extends Event {
    private final CraftItem entity;

    public ItemSpawnEvent(CraftItem entity) {
        this.entity = entity;
    }

    public CraftItem getEntity() {
        return entity;
    }
}
