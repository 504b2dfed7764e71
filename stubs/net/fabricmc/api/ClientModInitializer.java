package net.fabricmc.api;

/**
 * Stands in for Fabric's client entrypoint, called after the main ones.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
