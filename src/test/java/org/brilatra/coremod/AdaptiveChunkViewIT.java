/*
 * Drives a server player through ticks and checks the adaptive view radius: elytra flight shrinks
 * the watched chunk square, rest restores it after a delay, dimension 1 is exempt, and jumps or
 * dimension changes are not read as speed. Each sample() yields one speed reading, and
 * watchedChunks() counts the chunk entries that list the player.
 */
package org.brilatra.coremod;

import static org.brilatra.coremod.AdaptiveChunkViewHooks.chooseRadius;
import static org.brilatra.coremod.AdaptiveChunkViewHooks.currentRadius;
import static org.brilatra.coremod.AdaptiveChunkViewHooks.currentSpeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerChunkMap;
import net.minecraft.server.management.PlayerChunkMapEntry;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LaunchRunner.class)
public class AdaptiveChunkViewIT {
	private final MinecraftServer server = new MinecraftServer();
	private final EntityPlayerMP player = new EntityPlayerMP(server, server.field_71305_c[0], "Alex");

	private void join() {
		player.field_70165_t = 8.0D;
		player.field_70161_v = 8.0D;
		server.func_184103_al().func_72377_c(player);
	}

	/** Twenty ticks moving along x, which end in one sample. */
	private void sample(double blocksPerTick) {
		for (int tick = 0; tick < 20; ++tick) {
			player.field_70165_t += blocksPerTick;
			server.func_71217_p();
		}
	}

	private int watchedChunks() {
		PlayerChunkMap map = server.field_71305_c[0].func_184164_w();
		int watched = 0;
		// The scan spans chunks -64 to 64 on both axes, and a chunk with no entry counts as
		// unwatched.
		for (int x = -64; x <= 64; ++x) {
			for (int z = -64; z <= 64; ++z) {
				PlayerChunkMapEntry entry = map.func_187301_b(x, z);
				watched += entry != null && entry.func_187275_d(player) ? 1 : 0;
			}
		}
		return watched;
	}

	@Test
	public void elytraFlightShrinksTheViewAndRestGrowsItBack() {
		join();
		// Block 8,8 lies in chunk 0,0, and 441 = 21 × 21 is a square of radius 10 around it.
		assertEquals(441, watchedChunks());
		AdaptiveChunkViewHooks.setDiagnostics(player, true);
		player.elytraFlying = true;
		try (LogLines log = new LogLines()) {
			sample(2.0D);
			// The first elytra sample still leaves radius 10, and only the second drops it to 8.
			assertEquals(10, currentRadius(player));
			sample(2.0D);
			assertEquals(8, currentRadius(player));
			// 289 = 17 × 17 for radius 8, so 441 − 289 = 152 chunks are released in a single
			// transition.
			assertEquals(289, watchedChunks());
			assertEquals("elytra", AdaptiveChunkViewHooks.currentMode(player));
			assertEquals(1, AdaptiveChunkViewHooks.currentTransitionCount(player));
			assertEquals(152, AdaptiveChunkViewHooks.currentRemovedChunks(player));
			assertEquals(1, player.messages.size());
			assertTrue(player.messages.get(0).func_150260_c().contains("[ChunkDebug]"));
			assertEquals(1, log.lines.size());
			assertTrue(log.lines.get(0).contains("radius=10->8, added=0, removed=152"));
		}

		player.elytraFlying = false;
		// Radius 8 holds through seven rest samples and returns to 10 only after the eighth, which
		// re-adds the same 152 chunks.
		for (int samples = 0; samples < 8; ++samples) {
			assertEquals(8, currentRadius(player));
			sample(0.0D);
		}
		assertEquals(10, currentRadius(player));
		assertEquals(152, AdaptiveChunkViewHooks.currentAddedChunks(player));
		assertEquals(441, watchedChunks());
	}

	@Test
	public void chooseRadiusThresholdsAndHysteresis() {
		// A speed of 0.38 lowers 12 to 9, while 0.35 keeps both 9 and 12, and 2.5 lowers 12 to 7
		// but keeps 3. Between thresholds the result therefore follows the last argument. A first
		// argument of 2 still gives 3, and a second argument of 1 or 144 gives 12.
		assertEquals(8, chooseRadius(12, 0, true, false, 0.0D, 12));
		assertEquals(6, chooseRadius(6, 0, true, false, 3.0D, 6));
		assertEquals(3, chooseRadius(12, 0, false, true, 2.75D, 12));
		assertEquals(7, chooseRadius(12, 0, false, true, 2.5D, 12));
		assertEquals(3, chooseRadius(12, 0, false, true, 2.5D, 3));
		assertEquals(7, chooseRadius(12, 0, false, true, 1.1D, 7));
		assertEquals(8, chooseRadius(12, 0, false, true, 1.1D, 12));
		assertEquals(9, chooseRadius(12, 0, false, false, 0.38D, 12));
		assertEquals(9, chooseRadius(12, 0, false, false, 0.35D, 9));
		assertEquals(12, chooseRadius(12, 0, false, false, 0.35D, 12));
		assertEquals(3, chooseRadius(2, 0, false, false, 0.0D, 2));
		assertEquals(12, chooseRadius(12, 1, true, false, 2.0D, 12));
		assertEquals(12, chooseRadius(12, 144, false, true, 3.0D, 3));
	}

	@Test
	public void theEndKeepsTheConfiguredRadius() {
		player.field_71093_bK = 1;
		join();
		player.elytraFlying = true;
		sample(2.0D);
		sample(2.0D);
		sample(2.0D);
		assertEquals(10, currentRadius(player));
		assertEquals("dimension exempt", AdaptiveChunkViewHooks.currentMode(player));
		assertEquals(441, watchedChunks());
	}

	@Test
	public void jumpsAndDimensionChangesAreNotMovement() {
		join();
		player.elytraFlying = true;
		// A 400-block jump before the first tick still yields speed 0, so the jump is not read as
		// movement.
		player.field_70165_t += 400.0D;
		sample(0.0D);
		assertEquals(0.0D, currentSpeed(player), 0.0D);
		sample(2.0D);
		assertEquals(2.0D, currentSpeed(player), 1e-9D);
		// The sample after a dimension change only takes a new baseline and restarts the count.
		player.field_71093_bK = -1;
		sample(1.0D);
		assertEquals(2.0D, currentSpeed(player), 1e-9D);
		sample(1.0D);
		assertEquals(1.0D, currentSpeed(player), 1e-9D);
		assertEquals(10, currentRadius(player));
	}
}
