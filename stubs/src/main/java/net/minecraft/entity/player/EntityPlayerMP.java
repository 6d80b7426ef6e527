package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.WorldServer;

/**
 * Stand-in for a player on the server: its name, server, world, the position its chunks are
 * managed at, and the chat messages it was sent.
 */
public class EntityPlayerMP extends EntityPlayer {
	public final MinecraftServer field_71133_b;
	public double field_71131_d;
	public double field_71132_e;
	private final String name;
	public final List<ITextComponent> messages = new ArrayList<>();

	public EntityPlayerMP(MinecraftServer server, WorldServer world, String name) {
		super(world);
		this.field_71133_b = server;
		this.name = name;
	}

	public String func_70005_c_() {
		return name;
	}

	public MinecraftServer func_184102_h() {
		return field_71133_b;
	}

	public WorldServer func_71121_q() {
		return (WorldServer) field_70170_p;
	}

	public void func_145747_a(ITextComponent component) {
		messages.add(component);
	}
}
