package net.minecraft.world;

/**
 * Stand-in for Minecraft's World, known by its provider.
 */
public class World {
	public final WorldProvider field_73011_w;

	public World(WorldProvider provider) {
		this.field_73011_w = provider;
	}
}
