package net.minecraft.server.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Stand-in for Minecraft's player list: the players online and the configured view distance
 * (10, the dedicated server's default).
 */
public class PlayerList {
	private final List<EntityPlayerMP> field_72404_b = new CopyOnWriteArrayList<>();
	private final int field_72402_d = 10;

	public List<EntityPlayerMP> func_181057_v() {
		return field_72404_b;
	}

	public int func_72395_o() {
		return field_72402_d;
	}

	/** A player joins: it is listed and starts watching the chunks around it. */
	public void func_72377_c(EntityPlayerMP player) {
		field_72404_b.add(player);
		player.func_71121_q().func_184164_w().func_72683_a(player);
	}
}
