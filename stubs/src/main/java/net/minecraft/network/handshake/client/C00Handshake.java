/*
 * Keeps the handshake exactly as passed to the constructor; the real packet reads these from
 * network bytes.
 */
package net.minecraft.network.handshake.client;

import net.minecraft.network.EnumConnectionState;

/**
 * Stand-in for the client's first packet, with Forge's FML marker.
 */
public class C00Handshake {
	private int field_149600_a;
	private String field_149598_b;
	private int field_149599_c;
	private EnumConnectionState field_149597_d;
	private boolean hasFMLMarker;

	public C00Handshake(int protocol, String host, int port, EnumConnectionState state, boolean hasFMLMarker) {
		this.field_149600_a = protocol;
		this.field_149598_b = host;
		this.field_149599_c = port;
		this.field_149597_d = state;
		this.hasFMLMarker = hasFMLMarker;
	}

	public EnumConnectionState func_149594_c() {
		return field_149597_d;
	}

	public int func_149595_d() {
		return field_149600_a;
	}

	public boolean hasFMLMarker() {
		return hasFMLMarker;
	}
}
