package net.minecraft.server.management;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

/**
 * Stand-in for Minecraft's PlayerChunkMap: each player watches the square of chunks within the
 * view radius of the chunk it is managed at.
 */
public class PlayerChunkMap {
	private final Map<Long, PlayerChunkMapEntry> field_72700_c = new HashMap<>();
	private int field_72698_e;

	public PlayerChunkMap(WorldServer world) {
		this.field_72698_e = world.field_73061_a.func_184103_al().func_72395_o();
	}

	public PlayerChunkMapEntry func_187301_b(int x, int z) {
		return field_72700_c.get(key(x, z));
	}

	private PlayerChunkMapEntry func_187302_c(int x, int z) {
		return field_72700_c.computeIfAbsent(key(x, z), k -> new PlayerChunkMapEntry());
	}

	/** The stand-in keeps no chunk queues, so there is nothing to sort again. */
	private void func_187306_e() {
	}

	public void func_72683_a(EntityPlayerMP player) {
		int centerX = (int) player.field_70165_t >> 4;
		int centerZ = (int) player.field_70161_v >> 4;
		player.field_71131_d = player.field_70165_t;
		player.field_71132_e = player.field_70161_v;
		for (int x = centerX - this.field_72698_e; x <= centerX + this.field_72698_e; ++x) {
			for (int z = centerZ - this.field_72698_e; z <= centerZ + this.field_72698_e; ++z) {
				this.func_187302_c(x, z).func_187276_a(player);
			}
		}
		this.func_187306_e();
	}

	public void func_72695_c(EntityPlayerMP player) {
		int centerX = (int) player.field_71131_d >> 4;
		int centerZ = (int) player.field_71132_e >> 4;
		for (int x = centerX - this.field_72698_e; x <= centerX + this.field_72698_e; ++x) {
			for (int z = centerZ - this.field_72698_e; z <= centerZ + this.field_72698_e; ++z) {
				PlayerChunkMapEntry entry = this.func_187301_b(x, z);
				if (entry != null) {
					// Entries stay in the map after their last watcher leaves; in Minecraft an
					// emptied entry is removed.
					entry.func_187277_b(player);
				}
			}
		}
		this.func_187306_e();
	}

	/** When the player enters another chunk, the square moves with it. */
	public void func_72685_d(EntityPlayerMP player) {
		int centerX = (int) player.field_70165_t >> 4;
		int centerZ = (int) player.field_70161_v >> 4;
		int oldX = (int) player.field_71131_d >> 4;
		int oldZ = (int) player.field_71132_e >> 4;
		// Minecraft first waits until the player is 8 blocks from its managed position, but this
		// reacts to any chunk change.
		if (centerX == oldX && centerZ == oldZ) {
			return;
		}
		int radius = this.field_72698_e;
		for (int x = centerX - radius; x <= centerX + radius; ++x) {
			for (int z = centerZ - radius; z <= centerZ + radius; ++z) {
				if (Math.abs(x - oldX) > radius || Math.abs(z - oldZ) > radius) {
					this.func_187302_c(x, z).func_187276_a(player);
				}
			}
		}
		for (int x = oldX - radius; x <= oldX + radius; ++x) {
			for (int z = oldZ - radius; z <= oldZ + radius; ++z) {
				PlayerChunkMapEntry entry = this.func_187301_b(x, z);
				if (entry != null && (Math.abs(x - centerX) > radius || Math.abs(z - centerZ) > radius)) {
					entry.func_187277_b(player);
				}
			}
		}
		player.field_71131_d = player.field_70165_t;
		player.field_71132_e = player.field_70161_v;
		this.func_187306_e();
	}

	private static long key(int x, int z) {
		return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
	}
}
