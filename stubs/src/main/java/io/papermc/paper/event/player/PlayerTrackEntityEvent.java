// Stand-in for Paper's PlayerTrackEntityEvent (not Paper): a player starts tracking an entity; here, a dropped item.
package io.papermc.paper.event.player;

import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public final class PlayerTrackEntityEvent extends PlayerEvent {
    private final CraftItem entity;

    public PlayerTrackEntityEvent(Player player, CraftItem entity) {
        super(player);
        this.entity = entity;
    }

    public CraftItem getEntity() {
        return entity;
    }
}
