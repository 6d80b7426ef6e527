package net.minecraft.entity.player;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

/**
 * Stand-in for Minecraft's player: eye height, sleeping, flying and elytra flight.
 */
public class EntityPlayer extends Entity {
	public final PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
	public boolean field_71083_bS;
	public boolean elytraFlying;

	public EntityPlayer(World world) {
		super(world);
	}

	/** A sleeping player's eyes are near the ground. */
	public float func_70047_e() {
		if (this.func_70608_bn()) {
			return 0.2F;
		}
		return 1.62F;
	}

	public boolean func_70608_bn() {
		return field_71083_bS;
	}

	public boolean func_184613_cA() {
		return elytraFlying;
	}
}
