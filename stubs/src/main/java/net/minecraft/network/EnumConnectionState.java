package net.minecraft.network;

/**
 * Stand-in for Minecraft's protocol states.
 */
public enum EnumConnectionState {
	HANDSHAKING, PLAY, STATUS, LOGIN
}
