// Stand-in for Bukkit's EventPriority (not Bukkit): the one priority that the plugin uses.
package org.bukkit.event;

public enum EventPriority {
    MONITOR
}
