// Stand-in for Minecraft's HolderLookup (not Minecraft's code): the stand-in's tags need no registries to encode.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
