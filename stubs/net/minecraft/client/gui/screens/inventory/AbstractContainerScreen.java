package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.ItemCooldowns;

/**
 * Stands in for Minecraft's container screen; with no click handling of its own, a mouse method
 * answers false (not consumed) unless the mod takes the event.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> {
    /** At GUI scale 1 the menu's corner sits 10 pixels into the window. */
    protected int leftPos = 10;
    protected int topPos = 10;
    protected T menu;
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected AbstractContainerScreen(T menu) {
        this.menu = menu;
    }

    /** The server would run the menu's quick-move; here the menu does it at once. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput type) {
        if (type == ContainerInput.QUICK_MOVE)
            menu.quickMoveStack(slotId);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        for (Slot slot : menu.slots)
            extractSlot(graphics, slot, mouseX, mouseY);
    }

    /** As in vanilla, the overlay is what the cooldowns say of the item. */
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        if (slot.hasItem())
            graphics.item(slot, cooldowns.isOnCooldown(slot.item) ? cooldowns.getCooldownPercent(slot.item, 0f) : 0f);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public void containerTick() {
    }

    public void removed() {
    }
}
