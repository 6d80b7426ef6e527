package net.minecraft.network;

import java.net.SocketAddress;

import io.netty.channel.Channel;
import io.netty.channel.local.LocalChannel;

/**
 * Stand-in for Minecraft's connection, over a Netty channel.
 */
public class NetworkManager {
	private final Channel channel;

	public NetworkManager(Channel channel) {
		this.channel = channel;
	}

	public Channel channel() {
		return channel;
	}

	public SocketAddress func_74430_c() {
		return channel.remoteAddress();
	}

	/** An in-process connection, as an integrated server has. */
	public boolean func_150731_c() {
		return channel instanceof LocalChannel;
	}
}
