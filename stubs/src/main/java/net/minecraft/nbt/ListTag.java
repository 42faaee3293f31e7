// Stand-in for Minecraft's ListTag (not Minecraft's code): a list of tags, equal by value.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class ListTag {
    private final List<Object> tags = new ArrayList<>();

    /**
     * Takes any object, whereas Minecraft's ListTag holds only Tag elements.
     */
    public void add(Object tag) {
        tags.add(tag);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.add(CompoundTag.copyOf(tag)));
        return copy;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ListTag that && tags.equals(that.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.stream().map(CompoundTag::format).collect(Collectors.joining(",", "[", "]"));
    }
}
