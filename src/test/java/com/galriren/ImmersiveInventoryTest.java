/*
 * Tests the mod's woven container screen against the stub 18-slot menu. Each test fills the top
 * row, holds or releases Shift through xdotool, and presses and drags at slot coordinates. It then
 * ticks the screen in real time and checks only the start and end of the drawn line, where each
 * filled slot appears as "index:name" with an optional "(n%)" overlay. After each test Shift is
 * released and the screen removed, so no key state or queued move carries over. The last test
 * calls the static cooldown tracker directly with slot numbers and delays.
 */
package com.galriren;

import static com.galriren.client.ImmersiveSlotCooldownTracker.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.*;
import org.lwjgl.glfw.*;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Shift is held for real through the X server; items a to i start in the top row.
 */
class ImmersiveInventoryTest {
    /**
     * Built once per class; the stub Minecraft creates its GLFW window on first use, and shift()
     * needs the handle for both xdotool and GLFW polling.
     */
    private static final long WINDOW = Minecraft.getInstance().getWindow().handle();
    private final AbstractContainerMenu menu = new AbstractContainerMenu();
    private final AbstractContainerScreen<?> screen = new AbstractContainerScreen<>(menu) {
    };

    @BeforeEach
    void fillTopRow() {
        // Slots 0 to 8 get 'a' to 'i'; the bottom row 9 to 17 stays empty, so each quick-move
        // lands there from 9 upward.
        for (int i = 0; i < 9; i++)
            menu.slots.get(i).item = new ItemStack(String.valueOf((char) ('a' + i)));
    }

    @AfterEach
    void close() throws Exception {
        // Shift goes up before removal so a held key never reaches the next test.
        shift(false);
        screen.removed();
    }

    private static void shift(boolean down) throws Exception {
        // xdotool addresses X11 window ids, not GLFW handles, so the native id is fetched and
        // passed as text.
        String window = "" + GLFWNativeX11.glfwGetX11Window(WINDOW);
        // The --sync flag makes focusing finish before the key event, and waitFor blocks until
        // xdotool exits.
        new ProcessBuilder("xdotool", "windowfocus", "--sync", window, down ? "keydown" : "keyup", "Shift_L")
                .inheritIO().start().waitFor();
        // GLFW learns of the key only when events are polled, so this polls every 10 ms until left
        // Shift matches down, giving up silently after 200 tries, about two seconds.
        for (int i = 0; i < 200 && (GLFW.glfwGetKey(WINDOW, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS) != down; i++) {
            Thread.sleep(10);
            GLFW.glfwPollEvents();
        }
    }

    /** This is a top-row slot's centre; a half step lands in the gap after it. */
    private static MouseButtonEvent at(double slot, int button) {
        // With the menu corner 10 pixels in and 18-pixel slots, slot n is centred at x = 18 + 18n
        // and y = 18; slot 3.5 gives x = 81, between centres 72 and 90.
        return new MouseButtonEvent(18 + 18 * slot, 18, button);
    }

    private boolean press(double slot, int button) {
        // Returns whether the woven screen took the press; without the mod the stub answers false.
        return screen.mouseClicked(at(slot, button), false);
    }

    private void drag(double from, double to) {
        // The event carries the end point and deltaX the distance covered, so drag(3.5, 6) sends x
        // = 126 with deltaX = 45.
        screen.mouseDragged(at(to, 0), 18 * (to - from), 0);
    }

    private void tickFor(long ms) throws InterruptedException {
        // Ticks first, then every 50 ms as the game's 20 ticks a second would, so 700 ms gives
        // about 14 ticks.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
            screen.containerTick();
    }

    private void assertDrawn(String start, String end) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0);
        String drawn = graphics.toString();
        // The whole line is the failure message, since only its ends are compared.
        assertTrue(drawn.startsWith(start) && drawn.endsWith(end), drawn);
    }

    @Test
    void modLoadsWithBothEntrypointsAndBothMixins() throws Exception {
        MixinEnvironment.getCurrentEnvironment().audit();
        // Mixin marks each method it merges with @MixinMerged, so a hit in both classes shows both
        // mixins applied.
        for (Class<?> target : List.of(AbstractContainerScreen.class, ItemCooldowns.class))
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.isAnnotationPresent(MixinMerged.class)));
        // This reads the log that the test run writes; the second line is the one ModLoader logs
        // before calling the client entrypoint.
        String log = Files.readString(Path.of("target/test.log"));
        assertTrue(log.contains("INFO immersive-inventory - Immersive Inventory loaded!")
                && log.contains("client entrypoint com.galriren.client.GalriRenClient"), log);
    }

    @Test
    void shiftDragMovesEachSlotOnceAfterItsFirstDelay() throws Exception {
        shift(true);
        assertTrue(press(0, 0));
        drag(0, 1);
        drag(1, 2);
        tickFor(700);
        // After 700 ms slot 0 still holds a and shows an overlay, and slot 8 ends the line, so the
        // bottom row is still empty and nothing has moved.
        assertDrawn("0:a(", "8:i");
        drag(2, 0);
        // Releasing shift ends the drag, but what is queued still moves.
        shift(false);
        drag(0, 3);
        tickFor(600);
        // Slots 0 to 2 moved once each, in order, to 9 to 11; d shows no overlay, so neither the
        // drag back to 0 nor the drag after release queued more.
        assertDrawn("3:d 4:e", "8:i 9:a 10:b 11:c");
    }

    @Test
    void shiftClickMovesAllQueuedAtOnce() throws Exception {
        shift(true);
        press(1, 0);
        // Pressing on slot 1 and releasing on 5 queues only slot 1, as the expected 2:c shows.
        screen.mouseReleased(at(5, 0));
        press(0, 0);
        screen.mouseReleased(at(0, 0));
        // The click on slot 0 moves both queued slots without any tick, in the order queued: b to
        // 9, then a to 10.
        assertDrawn("2:c", "8:i 9:b 10:a");
    }

    @Test
    void shiftRightClickMovesAtOnceAndDropsTheQueuedEntry() throws Exception {
        shift(true);
        press(0, 0);
        assertTrue(press(0, 1));
        // The new item z stays through 1200 ms of ticks, so the right-click removed the queued
        // entry for slot 0.
        menu.slots.get(0).item = new ItemStack("z");
        tickFor(1200);
        assertDrawn("0:z 1:b", "8:i 9:a");
    }

    @Test
    void overlayShowsOnlyWhileAQueuedSlotIsDrawn() throws Exception {
        shift(true);
        press(0, 0);
        // Right after the press, only the queued slot carries an overlay, at full 100%.
        assertDrawn("0:a(100%) 1:b 2:c", "8:i");
        // A fresh ItemCooldowns does not report a, so the overlay follows the slot and not the
        // item's cooldown.
        assertFalse(new ItemCooldowns().isOnCooldown(menu.slots.get(0).item));
    }

    @Test
    void closingDropsQueuedMoves() throws Exception {
        shift(true);
        press(0, 0);
        screen.removed();
        tickFor(1200);
        // Nothing moves after removal, though the ticks run past the delay that moved items in the
        // drag test.
        assertDrawn("0:a 1:b", "8:i");
    }

    @Test
    void pressRules() throws Exception {
        // Without Shift neither the press nor the drag that follows is taken.
        assertFalse(press(0, 0));
        drag(0, 1);
        shift(true);
        // Button 2, the middle one, is not taken even with Shift held.
        assertFalse(press(2, 2));
        assertDrawn("0:a 1:b 2:c", "8:i");
        // Neither a press on an empty slot nor one off every slot is taken, but both start a drag.
        menu.slots.get(0).item = null;
        assertFalse(press(0, 0));
        drag(0, 1);
        // Slot -3 gives x = -36, outside the window.
        assertFalse(press(-3, 0));
        drag(-3, 2);
        // A press in a gap takes the neighbour; a fast drag queues the slots it skips.
        assertTrue(press(3.5, 0));
        drag(3.5, 6);
        // Slot 0 is empty and not drawn; slots 1 and 2 come from the drags begun on no item, and
        // slots 3 to 6 from the gap press and the jump to 6; the trailing space pins 7 as not
        // queued.
        assertDrawn("1:b(100%) 2:c(100%) 3:d(100%) 4:e(100%) 5:f(100%) 6:g(100%) 7:h ", "8:i");
    }

    @Test
    void aQueuedIndexBeyondTheMenuIsDropped() throws Exception {
        shift(true);
        press(8, 0);
        // This leaves only slots 0 to 4, so the queued index 8 no longer exists.
        menu.slots.subList(5, 18).clear();
        tickFor(1200);
        // The line both starts and ends with 4:e, so the tick passes over the missing slot without
        // error or move.
        assertDrawn("0:a 1:b 2:c 3:d 4:e", "4:e");
    }

    @Test
    void trackerPercentAndPurge() throws Exception {
        // Slots 30 to 33 lie beyond the 18-slot menu, and the second argument is a delay in
        // milliseconds.
        schedule(31, 0);
        schedule(32, 50);
        schedule(33, 1000);
        Thread.sleep(100);
        // After 100 ms the 0 and 50 ms delays have run out and slot 30 was never scheduled, so all
        // three read 0.
        for (int slot = 30; slot < 33; slot++)
            assertEquals(0f, getCooldownPercent(slot));
        float left = getCooldownPercent(33);
        // A 1000 ms delay with about 100 ms gone should leave about 0.9, allowing for timing
        // slack.
        assertTrue(left > 0.5f && left < 0.95f, "left " + left);
        tick();
        schedule(32, 1000);
        // After tick() slot 32 is scheduled again and is reported on cooldown.
        assertTrue(isOnCooldown(32));
    }
}
