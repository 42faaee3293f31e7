// Stand-in for Minecraft's CompoundTag (not Minecraft's code): named tags, equal by value, printed as SNBT-like text.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void put(String key, Object tag) {
        tags.put(key, tag);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, copyOf(tag)));
        return copy;
    }

    static Object copyOf(Object tag) {
        if (tag instanceof CompoundTag compound) {
            return compound.copy();
        }
        return tag instanceof ListTag list ? list.copy() : tag;
    }

    /**
     * Strings are quoted unescaped and numbers carry no type suffix, unlike Minecraft's SNBT,
     * which escapes quotes and suffixes bytes with b.
     */
    static String format(Object tag) {
        return tag instanceof String text ? "\"" + text + "\"" : String.valueOf(tag);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof CompoundTag that && tags.equals(that.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
            .map(entry -> entry.getKey() + ":" + format(entry.getValue()))
            .collect(Collectors.joining(",", "{", "}"));
    }
}
