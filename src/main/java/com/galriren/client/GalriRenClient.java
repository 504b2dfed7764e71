/*
 * Provides the client-side entry point, whose initialization hook does nothing.
 */
package com.galriren.client;

import net.fabricmc.api.ClientModInitializer;

public class GalriRenClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
