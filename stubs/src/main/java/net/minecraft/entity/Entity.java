/*
 * Unlike Minecraft's abstract Entity, this class is concrete and can be built directly.
 */
package net.minecraft.entity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * Stand-in for Minecraft's Entity: position, size, dimension, death flag, id and Forge's custom data.
 */
public class Entity {
	private static int nextEntityID;
	public World field_70170_p;
	public double field_70165_t;
	public double field_70163_u;
	public double field_70161_v;
	public boolean field_70128_L;
	public float field_70130_N = 0.6F;
	public int field_71093_bK;
	private final int field_145783_c = nextEntityID++;
	private final NBTTagCompound customEntityData = new NBTTagCompound();

	public Entity(World world) {
		this.field_70170_p = world;
		if (world != null) {
			this.field_71093_bK = world.field_73011_w.getDimension();
		}
	}

	public int func_145782_y() {
		return field_145783_c;
	}

	public NBTTagCompound getEntityData() {
		return customEntityData;
	}
}
