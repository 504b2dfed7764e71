package net.minecraft.client.gui;

import java.util.StringJoiner;

import net.minecraft.world.inventory.Slot;

/**
 * Stands in for Minecraft's GUI renderer, writing text such as {@code 0:stone 1:dirt(60%)}.
 */
public class GuiGraphicsExtractor {
    private final StringJoiner line = new StringJoiner(" ");

    /** The overlay rounds up to tens of percent, so the line changes a few times a second. */
    public void item(Slot slot, float cooldownPercent) {
        String overlay = cooldownPercent > 0f ? "(" + (int) Math.ceil(cooldownPercent * 10) * 10 + "%)" : "";
        line.add(slot.index + ":" + slot.item.name() + overlay);
    }

    @Override
    public String toString() {
        return line.toString();
    }
}
