package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stand-in for the server's play connection, its movement handling only. A move of more than 10
 * blocks is refused, and so is one the world does not allow (below y = 0); either way the player
 * stays where it was.
 */
public class NetHandlerPlayServer {
	private static final Logger field_147370_c = LogManager.getLogger();
	public final EntityPlayerMP field_147369_b;

	public NetHandlerPlayServer(EntityPlayerMP player) {
		this.field_147369_b = player;
	}

	/** A position packet from the client. */
	public void func_147347_a(double x, double y, double z) {
		EntityPlayerMP player = this.field_147369_b;
		double dx = x - player.field_70165_t;
		double dy = y - player.field_70163_u;
		double dz = z - player.field_70161_v;
		if (dx * dx + dy * dy + dz * dz > 100.0D) {
			field_147370_c.warn("{} moved too quickly! {},{},{}", player.func_70005_c_(), dx, dy, dz);
			return;
		}
		if (y < 0.0D) {
			field_147370_c.warn("{} moved wrongly!", player.func_70005_c_());
			return;
		}
		player.field_70165_t = x;
		player.field_70163_u = y;
		player.field_70161_v = z;
	}
}
