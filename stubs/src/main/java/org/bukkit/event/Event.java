// Stand-in for Bukkit's Event (not Bukkit).
package org.bukkit.event;

public abstract class Event {
}
