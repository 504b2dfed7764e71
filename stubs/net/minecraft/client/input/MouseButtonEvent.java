package net.minecraft.client.input;

/**
 * Stands in for Minecraft's mouse button event, in GUI pixels; button 0 is left, 1 right.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
