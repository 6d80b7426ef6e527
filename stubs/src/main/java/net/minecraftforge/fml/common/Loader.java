package net.minecraftforge.fml.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FML's mod loader: the list of active mods.
 */
public class Loader {
	private static final Loader INSTANCE = new Loader();
	private final List<ModContainer> mods = new ArrayList<>();

	public static Loader instance() {
		return INSTANCE;
	}

	public List<ModContainer> getActiveModList() {
		return mods;
	}
}
