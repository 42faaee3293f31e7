// Stand-in for Minecraft's ItemEntity (not Minecraft's code): a dropped stack with an entity id.
package net.minecraft.world.entity.item;

import net.minecraft.world.item.ItemStack;

public final class ItemEntity {
    /** The id of the data value that holds the entity's stack. */
    public static final int DATA_ITEM = 8;

    private final int id;
    private final ItemStack item;

    public ItemEntity(int id, ItemStack item) {
        this.id = id;
        this.item = item;
    }

    public int getId() {
        return id;
    }

    public ItemStack getItem() {
        return item;
    }
}
