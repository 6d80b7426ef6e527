package org.brilatra.coremod;

import java.nio.file.Files;

import net.minecraft.launchwrapper.Launch;

import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Runs a test class inside a new LaunchClassLoader that the stand-in Launch set up, so the test
 * sees the game's classes as FML loads them, transformed by the coremod.
 */
public final class LaunchRunner extends BlockJUnit4ClassRunner {
	public LaunchRunner(Class<?> testClass) throws Exception {
		super(Class.forName(testClass.getName(), true, Launch.setUp(Files.createTempDirectory("game").toFile())));
	}
}
