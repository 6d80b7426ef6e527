/*
 * Checks the server movement and entity-tracker patches. Refused moves stay refused and log no
 * warnings. Fetching a spawn packet for a dead entity logs its type, id, dimension and position,
 * except for a dead orb and an entity with an integer CursedEarth tag.
 */
package org.brilatra.coremod;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityTrackerEntry;
import net.minecraft.entity.item.EntityXPOrb;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LaunchRunner.class)
public class MovementAndTrackerIT {
	/**
	 * Every entity built on this world takes dimension -1 from it.
	 */
	private final World world = new World(new WorldProvider(-1));

	private static Entity dead(Entity entity) {
		entity.field_70128_L = true;
		return entity;
	}

	@Test
	public void refusedMovesStayRefusedWithoutWarnings() {
		EntityPlayerMP player = new EntityPlayerMP(null, null, "Alex");
		NetHandlerPlayServer handler = new NetHandlerPlayServer(player);
		try (LogLines log = new LogLines()) {
			// Both of these moves are expected to be refused, leaving x at 0, while the later move
			// to 3,0,4 is accepted.
			handler.func_147347_a(50.0D, 0.0D, 0.0D);
			handler.func_147347_a(1.0D, -1.0D, 0.0D);
			assertEquals(0.0D, player.field_70165_t, 0.0D);
			handler.func_147347_a(3.0D, 0.0D, 4.0D);
			assertEquals(3.0D, player.field_70165_t, 0.0D);
			assertEquals(Collections.emptyList(), log.lines);
		}
	}

	@Test
	public void aDeadTrackedEntityIsLoggedWithItsDetails() {
		Entity entity = dead(new Entity(world));
		entity.field_70165_t = 1.5D;
		entity.field_70163_u = 64.0D;
		entity.field_70161_v = -2.5D;
		EntityTrackerEntry entry = new EntityTrackerEntry(entity);
		try (LogLines log = new LogLines()) {
			entry.func_151260_c();
			// The bare warning that the tracker logs is expected to come out extended with the
			// entity's details.
			assertEquals(Collections.singletonList("WARN Fetching addPacket for removed entity: type=net.minecraft.entity.Entity, id="
				+ entity.func_145782_y() + ", dimension=-1, pos=(1.5, 64.0, -2.5)"), log.lines);
		}
	}

	/**
	 * Builds the expected warning for an entity left at the origin.
	 */
	private static String line(Entity entity, int dimension) {
		return "WARN Fetching addPacket for removed entity: type=" + entity.getClass().getName() + ", id=" + entity.func_145782_y()
			+ ", dimension=" + dimension + ", pos=(0.0, 0.0, 0.0)";
	}

	@Test
	public void orbsAndCursedEarthAreQuietAndOddValuesStillLogged() {
		Entity cursed = dead(new Entity(world));
		cursed.getEntityData().func_74768_a("CursedEarth", 1);
		Entity namedCursed = dead(new Entity(world));
		namedCursed.getEntityData().func_74778_a("CursedEarth", "yes");
		Entity homeless = dead(new Entity(null));
		Entity liveOrb = new EntityXPOrb(world);
		EntityTrackerEntry[] entries = {new EntityTrackerEntry(dead(new EntityXPOrb(world))), new EntityTrackerEntry(cursed),
			new EntityTrackerEntry(namedCursed), new EntityTrackerEntry(homeless)};
		try (LogLines log = new LogLines()) {
			for (EntityTrackerEntry entry : entries) {
				entry.func_151260_c();
			}
			TrackerDiagnostics.logRemovedEntity(liveOrb);
			TrackerDiagnostics.logRemovedEntity("ghost");
			// Only the string-tagged entity, the worldless one, the live orb passed directly and
			// the plain string are logged. The worldless entity shows dimension Integer.MIN_VALUE,
			// not its field value 0.
			assertEquals(Arrays.asList(line(namedCursed, -1), line(homeless, Integer.MIN_VALUE), line(liveOrb, -1),
				"WARN Fetching addPacket for removed entity: ghost"), log.lines);
		}
	}
}
