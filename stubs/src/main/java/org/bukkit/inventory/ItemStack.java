// Stand-in for Bukkit's ItemStack (not Bukkit): only its material's name.
package org.bukkit.inventory;

public final class ItemStack {
    private final String type;

    public ItemStack(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
