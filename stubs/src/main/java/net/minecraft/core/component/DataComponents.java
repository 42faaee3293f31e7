// Stand-in for Minecraft's DataComponents (not Minecraft's code): the one component that the plugin names.
package net.minecraft.core.component;

public final class DataComponents {
    public static final String CONTAINER = "minecraft:container";
}
