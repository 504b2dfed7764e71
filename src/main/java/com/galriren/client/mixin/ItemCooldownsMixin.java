/*
 * Overrides the vanilla item-cooldown queries while a slot is being drawn. If the slot index
 * published by the tracker has a running countdown, the item reports as on cooldown and its
 * overlay fraction comes from that countdown instead of the item's own cooldown. In every other
 * case the vanilla methods run unchanged.
 */
package com.galriren.client.mixin;

import com.galriren.client.ImmersiveSlotCooldownTracker;

import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemCooldowns.class)
public class ItemCooldownsMixin {

    @Inject(method = "isOnCooldown", at = @At("HEAD"), cancellable = true)
    private void immersive$isOnCooldown(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        int slot = ImmersiveSlotCooldownTracker.currentRenderingSlot;
        // Outside slot drawing the index is -1, so the item's real cooldown is used.
        if (slot >= 0 && ImmersiveSlotCooldownTracker.isOnCooldown(slot)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getCooldownPercent", at = @At("HEAD"), cancellable = true)
    private void immersive$getCooldownPercent(ItemStack stack, float partialTick, CallbackInfoReturnable<Float> cir) {
        int slot = ImmersiveSlotCooldownTracker.currentRenderingSlot;
        if (slot >= 0 && ImmersiveSlotCooldownTracker.isOnCooldown(slot)) {
            cir.setReturnValue(ImmersiveSlotCooldownTracker.getCooldownPercent(slot));
        }
    }
}
