package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

/**
 * Stands in for Minecraft's client, whose real GLFW window just fits two rows of nine slots.
 */
public class Minecraft {
    private static Minecraft instance;
    private final Window window;

    private Minecraft() {
        GLFW.glfwInit();
        window = new Window(GLFW.glfwCreateWindow(182, 56, "Immersive Inventory", 0, 0));
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null)
            instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Stands in for Minecraft's game window, which hands out its GLFW handle. */
    public record Window(long handle) {
    }
}
