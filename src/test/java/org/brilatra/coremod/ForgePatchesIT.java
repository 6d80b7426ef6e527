/*
 * Checks patched Forge behaviour inside a launched loader: recipe loading limited to factories, a
 * leaked world warned about on a schedule, and handshake logging for remote logins without the FML
 * marker, including how odd host values are cleaned. Log output is captured with LogLines and
 * compared line by line.
 */
package org.brilatra.coremod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.network.EnumConnectionState;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.handshake.client.C00Handshake;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;

import org.apache.logging.log4j.message.ParameterizedMessage;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LaunchRunner.class)
public class ForgePatchesIT {
	private final FMLCommonHandler handler = FMLCommonHandler.instance();

	@Test
	public void loadRecipesLoadsFactoriesButNoRecipeJson() {
		// Mods are added in the order alpha, beta, and the loaded list must follow that order with
		// only factory entries.
		Loader.instance().getActiveModList().add(() -> "alpha");
		Loader.instance().getActiveModList().add(() -> "beta");
		CraftingHelper.loadRecipes(false);
		assertEquals(Arrays.asList("factories:alpha", "factories:beta"), CraftingHelper.loaded);
	}

	@Test
	public void aLeakedWorldIsWarnedAtItsFifthAndTenthCheck() {
		World world = new World(new WorldProvider(7));
		DimensionManager.unloadWorld(world);
		try (LogLines log = new LogLines()) {
			// Checks 1 to 4 log nothing, the fifth logs the first warning and the tenth logs the
			// repeat, so the line count goes 0, then 1, then 2.
			for (int check = 0; check < 10; ++check) {
				DimensionManager.checkForLeaks();
				assertEquals(check < 4 ? 0 : check < 9 ? 1 : 2, log.lines.size());
			}
			// Both warnings name the world by its identity hash in hex and its dimension as DIM7,
			// and the repeat also carries the check count 10.
			String identity = Integer.toHexString(System.identityHashCode(world));
			assertEquals(Arrays.asList(
				"WARN " + new ParameterizedMessage(WorldLeakWarningTransformer.FIRST_WARNING, identity, "DIM7").getFormattedMessage(),
				"WARN " + new ParameterizedMessage(WorldLeakWarningTransformer.REPEAT_WARNING, identity, "DIM7", 10).getFormattedMessage()),
				log.lines);
		}
		assertTrue(WorldLeakWarningTransformer.isApplied());
	}

	@Test
	public void aRemoteLoginWithoutTheMarkerIsLoggedAndStillRefused() {
		EmbeddedChannel channel = new EmbeddedChannel();
		try (LogLines log = new LogLines()) {
			// A LOGIN handshake whose last flag is false is refused and logged once. The remote
			// reads embedded because the channel is an EmbeddedChannel.
			assertFalse(handler.handleServerHandshake(new C00Handshake(340, "play.example.org", 25565, EnumConnectionState.LOGIN, false),
				new NetworkManager(channel)));
			assertEquals(Collections.singletonList("INFO Kozem pre-login handshake missing FML marker: remote=embedded"
				+ " requested=play.example.org:25565 protocol=340 state=LOGIN fmlMarker=false local=false channel="
				+ channel.id().asShortText() + "; username/UUID not sent yet"), log.lines);
		}
		assertTrue(HandshakeDiagnosticsTransformer.isApplied());
	}

	@Test
	public void otherHandshakesPassQuietlyAndOddValuesAreCleaned() {
		NetworkManager manager = new NetworkManager(new EmbeddedChannel());
		char[] longHost = new char[300];
		Arrays.fill(longHost, 'h');
		try (LogLines log = new LogLines()) {
			// A status ping without the marker and a login with it both pass and log nothing, and
			// so does a null handshake.
			assertTrue(handler.handleServerHandshake(new C00Handshake(340, "a", 25565, EnumConnectionState.STATUS, false), manager));
			assertTrue(handler.handleServerHandshake(new C00Handshake(340, "a", 25565, EnumConnectionState.LOGIN, true), manager));
			HandshakeDiagnostics.logMissingForgeMarker(null, manager);
			assertEquals(0, log.lines.size());
			HandshakeDiagnostics.logMissingForgeMarker(new C00Handshake(340, "evil\thost\r\nname", 340, EnumConnectionState.LOGIN, false), manager);
			HandshakeDiagnostics.logMissingForgeMarker(new C00Handshake(5, new String(longHost), 1234, EnumConnectionState.LOGIN, false), manager);
			// Tab, CR and LF each become an underscore, and a 300-character host is cut to 255
			// characters plus an ellipsis.
			assertTrue(log.lines.get(0).contains(" requested=evil_host__name:-1 "));
			assertTrue(log.lines.get(1).contains(" requested=" + new String(longHost, 0, 255) + "...:1234 "));
		}
	}
}
