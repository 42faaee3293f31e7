// Stand-in for Minecraft's TagValueOutput (not Minecraft's code): a ValueOutput that builds a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    /** The stand-in's items need neither the reporter nor the registries to be written. */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput();
    }

    @Override
    public void put(String key, Object value) {
        tag.put(key, value);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
