package net.minecraft.world;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerChunkMap;

/**
 * Stand-in for Minecraft's server world, with the map of which players watch which chunks.
 */
public class WorldServer extends World {
	public final MinecraftServer field_73061_a;
	private final PlayerChunkMap field_73063_M;

	public WorldServer(MinecraftServer server, int dimension) {
		super(new WorldProvider(dimension));
		this.field_73061_a = server;
		this.field_73063_M = new PlayerChunkMap(this);
	}

	public PlayerChunkMap func_184164_w() {
		return field_73063_M;
	}
}
