package net.minecraft.world.item;

/**
 * Stands in for Minecraft's item stack; the renderer shows its name.
 */
public record ItemStack(String name) {
}
