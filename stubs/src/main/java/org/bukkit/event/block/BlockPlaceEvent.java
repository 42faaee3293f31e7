// Stand-in for Bukkit's BlockPlaceEvent (not Bukkit).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * Carries only the placed block, unlike Bukkit's, which also holds the player and can be
 * cancelled.
 */
public final class BlockPlaceEvent extends Event {
    private final Block placed;

    public BlockPlaceEvent(Block placed) {
        this.placed = placed;
    }

    public Block getBlockPlaced() {
        return placed;
    }
}
