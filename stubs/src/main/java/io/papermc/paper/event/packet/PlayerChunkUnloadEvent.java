// Stand-in for Paper's PlayerChunkUnloadEvent (not Paper): a player no longer sees a chunk.
package io.papermc.paper.event.packet;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public final class PlayerChunkUnloadEvent extends PlayerEvent {
    private final Chunk chunk;

    public PlayerChunkUnloadEvent(Player player, Chunk chunk) {
        super(player);
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }
}
