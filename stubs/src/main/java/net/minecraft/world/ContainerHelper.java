// Stand-in for Minecraft's ContainerHelper (not Minecraft's code): writes a container's non-empty slots as Items.
package net.minecraft.world;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    /** With no item and alwaysPutTag false nothing is written; otherwise Items, empty or not. */
    public static void saveAllItems(ValueOutput output, List<ItemStack> items, boolean alwaysPutTag) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                CompoundTag tag = new CompoundTag();
                tag.put("Slot", slot);
                tag.put("id", stack.getId());
                tag.put("count", stack.getCount());
                list.add(tag);
            }
        }
        if (!list.isEmpty() || alwaysPutTag) {
            output.put("Items", list);
        }
    }
}
