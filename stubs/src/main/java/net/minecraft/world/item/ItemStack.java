// Stand-in for Minecraft's ItemStack (not Minecraft's code): an item id, a count and data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    private final String id;
    private final int count;
    private final Map<String, Object> components = new LinkedHashMap<>();

    public ItemStack(String id, int count) {
        this.id = id;
        this.count = count;
    }

    /**
     * Only the count decides here; Minecraft's ItemStack is also empty when its item is air.
     */
    public boolean isEmpty() {
        return count <= 0;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public Object get(String component) {
        return components.get(component);
    }

    public void set(String component, Object value) {
        components.put(component, value);
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(id, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack without(String component) {
        ItemStack copy = copy();
        copy.components.remove(component);
        return copy;
    }

    @Override
    public String toString() {
        return id + " x" + count + (components.isEmpty() ? "" : " " + components);
    }
}
