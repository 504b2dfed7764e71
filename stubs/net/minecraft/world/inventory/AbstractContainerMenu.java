package net.minecraft.world.inventory;

import java.util.*;

/**
 * Stands in for Minecraft's container menu: a one-row chest over an inventory row.
 */
public class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    public AbstractContainerMenu() {
        for (int i = 0; i < 18; i++)
            slots.add(new Slot(i, i % 9 * 18, i / 9 * 18));
    }

    /** As a chest does, this moves the stack to the other row's first empty slot. */
    public void quickMoveStack(int index) {
        for (Slot to : slots) {
            if (!to.hasItem() && to.index / 9 != index / 9) {
                to.item = slots.get(index).item;
                slots.get(index).item = null;
                return;
            }
        }
    }
}
