package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

/**
 * Stand-in for Minecraft's experience orb.
 */
public class EntityXPOrb extends Entity {
	public EntityXPOrb(World world) {
		super(world);
	}
}
