// Stand-in for CraftBukkit's CraftBlockEntityState (not CraftBukkit): the state of a shulker box, reaching its live
// block entity.
package org.bukkit.craftbukkit.block;

import org.bukkit.block.ShulkerBox;

import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

public final class CraftBlockEntityState implements ShulkerBox {
    private final ShulkerBoxBlockEntity blockEntity;

    public CraftBlockEntityState(ShulkerBoxBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    public ShulkerBoxBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public int getX() {
        return blockEntity.getBlockPos().x();
    }

    @Override
    public int getY() {
        return blockEntity.getBlockPos().y();
    }

    @Override
    public int getZ() {
        return blockEntity.getBlockPos().z();
    }
}
