package org.brilatra.coremod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LaunchRunner.class)
public class LoadIT {
	@Test
	public void launchLoadsThePluginFromTheJarManifest() throws Exception {
		// The property is cleared first, so the later check proves that this launch set it.
		System.clearProperty("kozem.centralRecipes");
		LaunchClassLoader loader = Launch.setUp(Launch.minecraftHome);

		// The plugin must be served from a jar, because only jar class-path entries are scanned
		// for a manifest.
		assertEquals("jar", loader.getResource("org/brilatra/coremod/TorgoCoreLoadingPlugin.class").getProtocol());
		List<String> transformers = new ArrayList<>();
		for (IClassTransformer transformer : loader.getTransformers()) {
			transformers.add(transformer.getClass().getName());
		}
		assertEquals(Arrays.asList(MovementAndTrackerTransformer.class.getName(), AdaptiveChunkViewTransformer.class.getName(),
			ShrinkEyeTransformer.class.getName(), ResourcePackTransformer.class.getName(),
			RecipeRegistrationTransformer.class.getName(), WorldLeakWarningTransformer.class.getName(),
			HandshakeDiagnosticsTransformer.class.getName()), transformers);
		// The field is read through the new loader's own copy of the class, whose static field is
		// separate from the one this test class sees.
		Field runtimeDeobf = loader.loadClass(TorgoCoreLoadingPlugin.class.getName()).getDeclaredField("runtimeDeobf");
		runtimeDeobf.setAccessible(true);
		assertTrue(runtimeDeobf.getBoolean(null));
		assertEquals("true", System.getProperty("kozem.centralRecipes"));
	}

	@Test
	public void onlyBooleanTrueEnablesDeobfAndThePolicyLogsOnce() {
		TorgoCoreLoadingPlugin plugin = new TorgoCoreLoadingPlugin();
		plugin.injectData(Collections.singletonMap("runtimeDeobfuscationEnabled", "true"));
		assertFalse(TorgoCoreLoadingPlugin.runtimeDeobf);
		try (LogLines log = new LogLines()) {
			plugin.injectData(Collections.singletonMap("runtimeDeobfuscationEnabled", Boolean.TRUE));
			assertTrue(TorgoCoreLoadingPlugin.runtimeDeobf);
			assertTrue(KozemRecipePolicy.isCentralRecipesEnabled());
			// The policy check must log nothing inside this block.
			assertEquals(Collections.emptyList(), log.lines);
		}
	}
}
