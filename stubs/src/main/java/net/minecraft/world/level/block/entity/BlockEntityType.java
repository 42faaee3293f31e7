// Stand-in for Minecraft's BlockEntityType (not Minecraft's code).
package net.minecraft.world.level.block.entity;

public record BlockEntityType(String id) {
    public static final BlockEntityType SHULKER_BOX = new BlockEntityType("minecraft:shulker_box");
}
