package net.minecraft.world.item;

/**
 * Stands in for the player's item cooldowns; nothing was used, so nothing is cooling down.
 */
public class ItemCooldowns {
    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0f) > 0f;
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        return 0f;
    }
}
