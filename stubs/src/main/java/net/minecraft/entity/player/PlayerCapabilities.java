package net.minecraft.entity.player;

/**
 * Stand-in for a player's abilities: whether it is flying.
 */
public class PlayerCapabilities {
	public boolean field_75100_b;
}
