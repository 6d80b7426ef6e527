package net.minecraft.server.management;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Stand-in for one chunk's entry in the PlayerChunkMap: the players watching it.
 */
public class PlayerChunkMapEntry {
	private final Set<EntityPlayerMP> field_187283_c = new HashSet<>();

	public boolean func_187275_d(EntityPlayerMP player) {
		return field_187283_c.contains(player);
	}

	public void func_187276_a(EntityPlayerMP player) {
		field_187283_c.add(player);
	}

	public void func_187277_b(EntityPlayerMP player) {
		field_187283_c.remove(player);
	}
}
