/*
 * Runs the stub game. It re-invokes itself through ModLoader so the screen is woven, and fills the
 * top row from at most nine arguments. It then forwards GLFW cursor, button and Escape events to
 * one container screen, ticks it every 50 ms and prints the drawn line whenever it changes.
 */
package net.minecraft.client.main;

import static org.lwjgl.glfw.GLFW.*;

import net.fabricmc.loader.ModLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Stands in for Minecraft's start: after the loader, one container screen gets the mouse as the
 * game passes it, 20 ticks a second, and prints what it draws when that changes.
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        ClassLoader loader = ModLoader.start();
        // Run again from the loader, the game opens the woven screen.
        if (Main.class.getClassLoader() != loader) {
            loader.loadClass(Main.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        AbstractContainerMenu menu = new AbstractContainerMenu();
        for (int i = 0; i < Math.min(args.length, 9); i++)
            menu.slots.get(i).item = new ItemStack(args[i]);
        AbstractContainerScreen<?> screen = new AbstractContainerScreen<>(menu) {
        };
        long window = Minecraft.getInstance().getWindow().handle();
        double[] cursor = new double[2];
        int[] heldButton = { -1 };
        glfwSetCursorPosCallback(window, (w, x, y) -> {
            if (heldButton[0] >= 0)
                screen.mouseDragged(new MouseButtonEvent(x, y, heldButton[0]), x - cursor[0], y - cursor[1]);
            cursor[0] = x;
            cursor[1] = y;
        });
        glfwSetMouseButtonCallback(window, (w, button, action, mods) -> {
            MouseButtonEvent event = new MouseButtonEvent(cursor[0], cursor[1], button);
            heldButton[0] = action == GLFW_PRESS ? button : -1;
            if (action == GLFW_PRESS)
                screen.mouseClicked(event, false);
            else
                screen.mouseReleased(event);
        });
        glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> {
            if (key == GLFW_KEY_ESCAPE && action == GLFW_PRESS) {
                screen.removed();
                glfwSetWindowShouldClose(w, true);
            }
        });
        String drawn = "";
        for (long nextTick = 0; !glfwWindowShouldClose(window); glfwWaitEventsTimeout(0.01)) {
            if (System.currentTimeMillis() >= nextTick) {
                screen.containerTick();
                nextTick = System.currentTimeMillis() + 50;
            }
            if (!draw(screen).equals(drawn))
                System.out.println(drawn = draw(screen));
        }
        System.out.println("closed: " + draw(screen));
    }

    private static String draw(AbstractContainerScreen<?> screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0);
        return graphics.toString();
    }
}
