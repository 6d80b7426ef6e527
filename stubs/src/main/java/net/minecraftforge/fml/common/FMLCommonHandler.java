package net.minecraftforge.fml.common;

import net.minecraft.network.EnumConnectionState;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.handshake.client.C00Handshake;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for FML's common handler: the running server and Forge's handshake gate.
 */
public class FMLCommonHandler {
	private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
	private MinecraftServer server;

	public static FMLCommonHandler instance() {
		return INSTANCE;
	}

	public MinecraftServer getMinecraftServerInstance() {
		return server;
	}

	public void handleServerAboutToStart(MinecraftServer server) {
		this.server = server;
	}

	/**
	 * A login without the FML marker on a remote connection is refused; anything else passes.
	 */
	public boolean handleServerHandshake(C00Handshake packet, NetworkManager manager) {
		if (packet.func_149594_c() == EnumConnectionState.LOGIN && !packet.hasFMLMarker() && !manager.func_150731_c()) {
			manager.channel().close();
			return false;
		}
		return true;
	}
}
