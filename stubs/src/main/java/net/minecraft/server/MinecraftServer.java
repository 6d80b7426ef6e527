package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.PlayerList;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.FMLLog;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Stand-in for Minecraft's dedicated server: loads recipes, creates the overworld and ticks every
 * 50 ms until "stop" or the end of standard input.
 */
public class MinecraftServer {
	private final PlayerList field_71318_t = new PlayerList();
	public final WorldServer[] field_71305_c;
	private volatile boolean field_71317_u = true;

	public MinecraftServer() {
		FMLCommonHandler.instance().handleServerAboutToStart(this);
		this.field_71305_c = new WorldServer[]{new WorldServer(this, 0)};
	}

	public static void main(String[] args) throws InterruptedException {
		CraftingHelper.loadRecipes(false);
		MinecraftServer server = new MinecraftServer();
		FMLLog.log.info("Done; type \"stop\" to stop the server");
		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				String line;
				// Every console line other than stop is read and dropped here, whereas the real
				// dedicated server runs it as a command.
				while ((line = in.readLine()) != null && !"stop".equals(line.trim())) {
				}
			} catch (IOException ignored) {
			}
			server.field_71317_u = false;
		}, "Server console handler");
		console.setDaemon(true);
		console.start();
		while (server.field_71317_u) {
			server.func_71217_p();
			// A fixed 50 ms sleep follows each tick, with none of the real server's catching up
			// after slow ticks.
			Thread.sleep(50L);
		}
		FMLLog.log.info("Stopping server");
	}

	/** One tick: the start event, player movement in the chunk maps, the leak check, the end event. */
	public void func_71217_p() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
		for (EntityPlayerMP player : field_71318_t.func_181057_v()) {
			player.func_71121_q().func_184164_w().func_72685_d(player);
		}
		DimensionManager.checkForLeaks();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
	}

	public PlayerList func_184103_al() {
		return field_71318_t;
	}
}
