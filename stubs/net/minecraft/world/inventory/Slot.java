package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * Stands in for Minecraft's slot; its place is relative to the screen's corner.
 */
public class Slot {
    public final int index;
    public final int x;
    public final int y;
    public ItemStack item;

    public Slot(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public boolean hasItem() {
        return item != null;
    }
}
