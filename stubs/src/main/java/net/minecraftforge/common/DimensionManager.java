package net.minecraftforge.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLLog;

/**
 * Stand-in for Forge's DimensionManager, its world-leak check only: unloaded worlds are held
 * weakly, and every check that finds one still reachable counts against it.
 */
public class DimensionManager {
	private static final Map<World, Integer> leakChecks = new WeakHashMap<>();

	public static synchronized void unloadWorld(World world) {
		leakChecks.put(world, 0);
	}

	/** The server runs a check each tick. */
	public static synchronized void checkForLeaks() {
		for (Map.Entry<World, Integer> entry : leakChecks.entrySet()) {
			int count = entry.getValue() + 1;
			entry.setValue(count);
			String identity = Integer.toHexString(System.identityHashCode(entry.getKey()));
			String name = "DIM" + entry.getKey().field_73011_w.getDimension();
			if (count == 5) {
				FMLLog.log.debug("The world {} ({}) may have leaked: first encounter (5 occurrences).", identity, name);
			} else if (count % 5 == 0) {
				FMLLog.log.debug("The world {} ({}) may have leaked: seen {} times.", identity, name, count);
			}
		}
	}
}
