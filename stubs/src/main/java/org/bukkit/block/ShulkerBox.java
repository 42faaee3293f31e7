// Stand-in for Bukkit's ShulkerBox (not Bukkit).
package org.bukkit.block;

public interface ShulkerBox extends BlockState {
}
