package org.brilatra.coremod;

import java.io.File;
import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

/**
 * Loading plugin for Kozem's ASM hooks.
 */
@IFMLLoadingPlugin.Name("Torgo Core Mod")
@IFMLLoadingPlugin.MCVersion("1.12.2")
@IFMLLoadingPlugin.SortingIndex(1001)
@IFMLLoadingPlugin.TransformerExclusions("org.brilatra.coremod")
public final class TorgoCoreLoadingPlugin implements IFMLLoadingPlugin {

	/**
	 * Whether Forge runtime deobfuscation is enabled, set from the loader data
	 * in {@link #injectData(Map)}.
	 */
	static boolean runtimeDeobf;

	@Override
	public String[] getASMTransformerClass() {
		// Each transformer is named by its fully qualified class name, so renaming or moving one
		// of these classes must be matched here.
		return new String[]{
			MovementAndTrackerTransformer.class.getName(),
			AdaptiveChunkViewTransformer.class.getName(),
			ShrinkEyeTransformer.class.getName(),
			ResourcePackTransformer.class.getName(),
			RecipeRegistrationTransformer.class.getName(),
			WorldLeakWarningTransformer.class.getName(),
			HandshakeDiagnosticsTransformer.class.getName()
		};
	}

	@Override
	public String getModContainerClass() {
		// Null means no mod container; the setup and access transformer methods below return null
		// the same way.
		return null;
	}

	@Override
	public String getSetupClass() {
		return null;
	}

	@Override
	public void injectData(Map<String, Object> data) {
		// Boolean.TRUE.equals treats a missing or non-Boolean entry as false.
		runtimeDeobf = Boolean.TRUE.equals(data.get("runtimeDeobfuscationEnabled"));
		Object location = data.get("mcLocation");
		// A missing or non-File mcLocation entry is passed on as null.
		KozemRecipePolicy.initialize(location instanceof File ? (File) location : null);
	}

	@Override
	public String getAccessTransformerClass() {
		return null;
	}
}
