package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Lists;

import net.minecraft.client.resources.IResourcePack;
import net.minecraft.client.resources.SimpleReloadableResourceManager;

/**
 * Stand-in for the Minecraft client: its game folder and the resource refresh.
 */
public class Minecraft {
	private static Minecraft field_71432_P;
	public final File field_71412_D;
	public final List<IResourcePack> field_110449_ao = new ArrayList<>();
	public final SimpleReloadableResourceManager field_110451_am = new SimpleReloadableResourceManager();

	public Minecraft(File gameDir) {
		this.field_71412_D = gameDir;
		field_71432_P = this;
	}

	public static Minecraft func_71410_x() {
		return field_71432_P;
	}

	/** Hands the default packs to the resource manager. */
	public void func_110436_a() {
		List<IResourcePack> list = Lists.newArrayList(this.field_110449_ao);
		this.field_110451_am.func_110541_a(list);
	}
}
