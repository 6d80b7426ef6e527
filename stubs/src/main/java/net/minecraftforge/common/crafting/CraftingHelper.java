package net.minecraftforge.common.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.Loader;

/**
 * Stand-in for Forge's CraftingHelper. loadRecipes runs two loops over the active mods, the
 * factories first and the recipe JSON second; each records what it loaded in {@link #loaded}.
 */
public class CraftingHelper {
	/** "factories:&lt;modid&gt;" and "recipes:&lt;modid&gt;", in the order they were loaded. */
	public static final List<String> loaded = new ArrayList<>();

	public static void loadRecipes(boolean revertFrozen) {
		Loader.instance().getActiveModList().forEach(mod -> loaded.add("factories:" + mod.getModId()));
		Loader.instance().getActiveModList().forEach(mod -> loaded.add("recipes:" + mod.getModId()));
	}
}
