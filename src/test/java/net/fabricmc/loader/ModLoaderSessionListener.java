package net.fabricmc.loader;

import org.junit.platform.launcher.*;

/**
 * The test classes are loaded through the mod loader, so tests see the woven game classes.
 */
public class ModLoaderSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Thread.currentThread().setContextClassLoader(ModLoader.start());
        } catch (Exception e) {
            throw new IllegalStateException("the mod did not load", e);
        }
    }
}
