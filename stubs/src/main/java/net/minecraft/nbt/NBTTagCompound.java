package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's compound tag, keeping each key's tag type (3 is int).
 */
public class NBTTagCompound {
	private final Map<String, Object> tags = new HashMap<>();

	public void func_74768_a(String key, int value) {
		tags.put(key, value);
	}

	public void func_74778_a(String key, String value) {
		tags.put(key, value);
	}

	public boolean func_150297_b(String key, int type) {
		Object tag = tags.get(key);
		return tag instanceof Integer ? type == 3 : tag instanceof String && type == 8;
	}
}
