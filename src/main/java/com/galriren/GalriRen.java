/*
 * Registers the common-side entry point, which only logs a startup message through a shared logger
 * named by the mod identifier.
 */
package com.galriren;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalriRen implements ModInitializer {
    public static final String MOD_ID = "immersive-inventory";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Immersive Inventory loaded!");
    }
}
