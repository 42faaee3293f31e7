// Stand-in for Minecraft's ValueOutput (not Minecraft's code): where a block entity saves its data.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void put(String key, Object tag);
}
