/*
 * Adds shift-click and shift-drag quick-moving to container screens. A shift left-press on an
 * item, and each occupied slot crossed while dragging with shift held, is queued with a due time
 * one second ahead and shown as a cooldown overlay through the tracker; containerTick quick-moves
 * entries once due. A release near the press point moves all queued slots at once, and shift
 * right-click moves one slot straight away. Slot drawing is bracketed to publish the current slot
 * index for the cooldown mixin, and closing the screen drops all queued state.
 */
package com.galriren.client.mixin;

import com.galriren.client.ImmersiveSlotCooldownTracker;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class ShiftDragTransferMixin<T extends AbstractContainerMenu> {

    /**
     * Delay from queuing a slot to its quick-move, and the length of the overlay countdown.
     */
    @Unique
    private static final long TRANSFER_DELAY_MS = 1000L;

    @Unique
    private static final long SINGLE_CLICK_DELAY_MS = 0L;

    @Shadow
    protected int leftPos;
    @Shadow
    protected int topPos;
    @Shadow
    protected T menu;

    @Shadow
    protected abstract void slotClicked(Slot slot, int slotId, int button, ContainerInput type);

    /**
     * Set by a shift left-press; cleared on release, when shift is let go mid-drag, or when the
     * screen closes.
     */
    @Unique
    private boolean immersive$dragging = false;

    @Unique
    private double immersive$clickX = 0, immersive$clickY = 0;
    /**
     * A release within 3 pixels of the press counts as a click and flushes the queue at once.
     */
    @Unique
    private static final double DRAG_THRESHOLD = 3.0;

    // slot index -> time at which the slot is quick-moved
    @Unique
    private final Map<Integer, Long> immersive$pending = new LinkedHashMap<>();

    /**
     * Publishes the slot index before drawing so cooldown queries made while drawing resolve
     * against that slot's countdown.
     */
    @Inject(method = "extractSlot", at = @At("HEAD"))
    private void immersive$extractSlotHead(GuiGraphicsExtractor gfx, Slot slot, int mouseX, int mouseY,
            CallbackInfo ci) {
        ImmersiveSlotCooldownTracker.currentRenderingSlot = slot.index;
    }

    @Inject(method = "extractSlot", at = @At("RETURN"))
    private void immersive$extractSlotReturn(GuiGraphicsExtractor gfx, Slot slot, int mouseX, int mouseY,
            CallbackInfo ci) {
        // Reset after drawing so queries outside slot rendering fall back to vanilla.
        ImmersiveSlotCooldownTracker.currentRenderingSlot = -1;
    }

    @Unique
    private boolean immersive$isShiftHeld() {
        // Polls the live state of either shift key from GLFW.
        long window = Minecraft.getInstance().getWindow().handle();
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    @Unique
    private Slot immersive$findSlotAt(double mx, double my) {
        for (Slot slot : menu.slots) {
            int sx = leftPos + slot.x, sy = topPos + slot.y;
            // First pass matches the exact 16x16 slot area; slot positions are offsets from the
            // screen's left and top.
            if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16)
                return slot;
        }

        // second pass with a 4 pixel margin around each slot
        for (Slot slot : menu.slots) {
            int sx = leftPos + slot.x, sy = topPos + slot.y;
            // The 4-pixel margin widens the hit area: a slot at x 100 matches x from 96 up to 120;
            // where margins overlap, the first slot in menu order wins.
            if (mx >= sx - 4 && mx < sx + 20 && my >= sy - 4 && my < sy + 20)
                return slot;
        }
        return null;
    }

    @Unique
    private void immersive$scheduleSlot(Slot slot) {
        // An already queued slot keeps its due time, and empty slots are never queued.
        if (immersive$pending.containsKey(slot.index))
            return;
        if (!slot.hasItem())
            return;
        immersive$pending.put(slot.index, System.currentTimeMillis() + TRANSFER_DELAY_MS);
        ImmersiveSlotCooldownTracker.schedule(slot.index, TRANSFER_DELAY_MS);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void immersive$onMouseClicked(MouseButtonEvent event, boolean doubleClick,
            CallbackInfoReturnable<Boolean> cir) {
        // Without shift the event goes to vanilla handling untouched.
        if (!immersive$isShiftHeld())
            return;
        int button = event.button();
        boolean isLeftClick = button == 0;
        boolean isRightClick = button == 1;
        if (!isLeftClick && !isRightClick)
            return;

        Slot slot = immersive$findSlotAt(event.x(), event.y());

        // Only a press on an occupied slot is consumed; returning true stops vanilla handling of
        // it.
        if (slot != null && slot.hasItem()) {
            if (isRightClick) {
                immersive$scheduleSlotImmediate(slot);
                cir.setReturnValue(true);
                return;
            }

            immersive$dragging = true;
            immersive$clickX = event.x();
            immersive$clickY = event.y();
            immersive$scheduleSlot(slot);
            cir.setReturnValue(true);
            return;
        }

        // A left press off any occupied slot still starts a drag but is left to vanilla handling.
        if (isLeftClick) {
            immersive$dragging = true;
            immersive$clickX = event.x();
            immersive$clickY = event.y();
        }
    }

    @Unique
    private void immersive$scheduleSlotImmediate(Slot slot) {
        if (!slot.hasItem())
            return;
        // Dropping the queued entry first keeps containerTick from moving the same slot a second
        // time.
        immersive$pending.remove(slot.index);
        ImmersiveSlotCooldownTracker.remove(slot.index);
        slotClicked(slot, slot.index, 0, ContainerInput.QUICK_MOVE);
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"))
    private void immersive$onMouseDragged(MouseButtonEvent event, double deltaX, double deltaY,
            CallbackInfoReturnable<Boolean> cir) {
        // Only left drags begun with a shift press queue slots.
        if (!immersive$dragging || event.button() != 0)
            return;
        if (!immersive$isShiftHeld()) {
            immersive$dragging = false;
            return;
        }

        double mx = event.x(), my = event.y();

        Slot slot = immersive$findSlotAt(mx, my);
        if (slot != null)
            immersive$scheduleSlot(slot);

        // sample points along fast drags so slots in between are not skipped
        double prevX = mx - deltaX, prevY = my - deltaY;
        // Moves over 8 pixels are split into segments: a 20-pixel move gives steps 3 and checks
        // points one and two thirds along; the end point was already checked.
        double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        if (dist > 8.0) {
            int steps = (int) (dist / 8.0) + 1;
            for (int i = 1; i < steps; i++) {
                double t = (double) i / steps;
                double ix = prevX + deltaX * t, iy = prevY + deltaY * t;
                Slot s = immersive$findSlotAt(ix, iy);
                if (s != null)
                    immersive$scheduleSlot(s);
            }
        }
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"))
    private void immersive$onMouseReleased(MouseButtonEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (event.button() != 0 || !immersive$dragging)
            return;
        double dx = event.x() - immersive$clickX;
        double dy = event.y() - immersive$clickY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Cleared before the threshold check, so later drag events stop queuing.
        immersive$dragging = false;

        // A near-stationary press and release moves the slot queued on press now instead of after
        // the delay; longer drags leave their queue to containerTick.
        if (distance < DRAG_THRESHOLD) {
            immersive$executePendingImmediate();
        }
    }

    @Unique
    private void immersive$executePendingImmediate() {
        if (immersive$pending.isEmpty())
            return;
        for (var entry : immersive$pending.entrySet()) {
            int slotIdx = entry.getKey();
            // The overlay is cleared for every entry, even one whose index is out of range or
            // whose slot has emptied.
            ImmersiveSlotCooldownTracker.remove(slotIdx);
            if (slotIdx >= 0 && slotIdx < menu.slots.size()) {
                Slot slot = menu.slots.get(slotIdx);
                if (slot.hasItem()) {
                    slotClicked(slot, slotIdx, 0, ContainerInput.QUICK_MOVE);
                }
            }
        }
        immersive$pending.clear();
    }

    @Inject(method = "containerTick", at = @At("HEAD"))
    private void immersive$onContainerTick(CallbackInfo ci) {
        // Expired overlays are pruned each tick whether or not anything is pending.
        ImmersiveSlotCooldownTracker.tick();
        if (immersive$pending.isEmpty())
            return;
        long now = System.currentTimeMillis();
        // Walking in insertion order moves due slots in the order they were queued, and iterator
        // removal drops them during the walk.
        Iterator<Map.Entry<Integer, Long>> iter = immersive$pending.entrySet().iterator();
        while (iter.hasNext()) {
            var entry = iter.next();
            if (now < entry.getValue())
                continue;
            int slotIdx = entry.getKey();
            iter.remove();
            ImmersiveSlotCooldownTracker.remove(slotIdx);
            if (slotIdx >= 0 && slotIdx < menu.slots.size()) {
                Slot slot = menu.slots.get(slotIdx);
                if (slot.hasItem()) {
                    slotClicked(slot, slotIdx, 0, ContainerInput.QUICK_MOVE);
                }
            }
        }
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void immersive$onRemoved(CallbackInfo ci) {
        // Queued moves are discarded without being performed, and every overlay is cleared because
        // the tracker's table is shared by all screens.
        immersive$dragging = false;
        immersive$pending.clear();
        ImmersiveSlotCooldownTracker.clear();
    }

}
