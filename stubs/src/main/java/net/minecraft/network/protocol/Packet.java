// Stand-in for Minecraft's Packet (not Minecraft's code): what a player's connection sends.
package net.minecraft.network.protocol;

public interface Packet {
}
