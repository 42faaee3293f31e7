// Stand-in for Bukkit's BlockState (not Bukkit).
package org.bukkit.block;

public interface BlockState {
    int getX();

    int getY();

    int getZ();
}
