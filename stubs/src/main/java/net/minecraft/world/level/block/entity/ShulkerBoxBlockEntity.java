// Stand-in for Minecraft's ShulkerBoxBlockEntity (not Minecraft's code): a placed box with 27 slots. Its level is the
// stand-in's org.bukkit.World.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.World;

import net.minecraft.core.BlockPos;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueOutput;

public class ShulkerBoxBlockEntity {
    private final World level;
    private final BlockPos pos;
    private final List<ItemStack> itemStacks = new ArrayList<>(Collections.nCopies(27, ItemStack.EMPTY));

    public ShulkerBoxBlockEntity(World level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public World getLevel() {
        return level;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockEntityType getType() {
        return BlockEntityType.SHULKER_BOX;
    }

    public String problemPath() {
        return getType().id() + "@" + pos;
    }

    public void setItem(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
    }

    /**
     * Minecraft's version writes Items only when no loot table is saved; this one has no loot
     * table.
     */
    protected void saveAdditional(ValueOutput output) {
        ContainerHelper.saveAllItems(output, itemStacks, false);
    }
}
