package net.minecraft.world.inventory;

/**
 * Stands in for Minecraft's kinds of container click; quick-move is the one the mod sends.
 */
public enum ContainerInput {
    QUICK_MOVE
}
