// Stand-in for Bukkit's Player (not Bukkit).
package org.bukkit.entity;

public interface Player {
    boolean isOnline();

    boolean hasPermission(String permission);

    String getName();
}
