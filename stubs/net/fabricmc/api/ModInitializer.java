package net.fabricmc.api;

/**
 * Stands in for Fabric's main entrypoint, called once the mixins are in.
 */
public interface ModInitializer {
    void onInitialize();
}
