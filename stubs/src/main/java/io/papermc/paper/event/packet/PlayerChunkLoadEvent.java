// Stand-in for Paper's PlayerChunkLoadEvent (not Paper): a player starts seeing a chunk.
package io.papermc.paper.event.packet;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public final class PlayerChunkLoadEvent extends PlayerEvent {
    private final Chunk chunk;

    public PlayerChunkLoadEvent(Player player, Chunk chunk) {
        super(player);
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }
}
