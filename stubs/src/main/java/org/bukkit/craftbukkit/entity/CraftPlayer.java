// Stand-in for CraftBukkit's CraftPlayer (not CraftBukkit): a player with an online state, permissions and a
// connection that prints what it receives.
package org.bukkit.craftbukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.entity.Player;

import net.minecraft.server.level.ServerPlayer;

public final class CraftPlayer implements Player {
    private final String name;
    private final Set<String> permissions;
    private final ServerPlayer handle;
    private boolean online = true;

    public CraftPlayer(String name, Set<String> permissions, PrintStream console) {
        this.name = name;
        this.permissions = permissions;
        this.handle = new ServerPlayer(name, console);
    }

    public ServerPlayer getHandle() {
        return handle;
    }

    public void quit() {
        online = false;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }
}
