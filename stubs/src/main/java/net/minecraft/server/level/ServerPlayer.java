// Stand-in for Minecraft's ServerPlayer (not Minecraft's code): the player's connection.
package net.minecraft.server.level;

import java.io.PrintStream;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayer {
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(String name, PrintStream console) {
        connection = new ServerGamePacketListenerImpl(name, console);
    }
}
