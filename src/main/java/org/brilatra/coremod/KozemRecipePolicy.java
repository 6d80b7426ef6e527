package org.brilatra.coremod;

import java.io.File;

import net.minecraftforge.fml.common.FMLLog;

/**
 * Marks Kozem as the owner of recipes through the kozem.centralRecipes system property;
 * TorgoCore's legacy recipe JSON loading stays disabled.
 */
public final class KozemRecipePolicy {
    private static boolean initialized;

    private KozemRecipePolicy() {
    }

    /**
     * Runs once. The directory argument is unused and the system property is set only on the first
     * call.
     */
    public static synchronized void initialize(File ignoredMinecraftDirectory) {
        if (initialized) {
            return;
        }

        initialized = true;
        System.setProperty("kozem.centralRecipes", "true");
        FMLLog.log.info("TorgoCore legacy recipe JSON loading is permanently disabled; Kozem owns recipes");
    }

    /**
     * Always answers true. The first call initializes, so the property is set before the answer.
     */
    public static synchronized boolean isCentralRecipesEnabled() {
        if (!initialized) {
            initialize(null);
        }
        return true;
    }
}
