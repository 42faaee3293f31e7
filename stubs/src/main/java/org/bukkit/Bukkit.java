// Stand-in for Bukkit's Bukkit (not Bukkit): reaches the running stand-in server.
package org.bukkit;

import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static CraftServer server;

    public static void setServer(CraftServer running) {
        server = running;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    /**
     * Always one world, unlike Bukkit, which lists every loaded world.
     */
    public static List<World> getWorlds() {
        return List.of(server.world);
    }
}
