package org.brilatra.coremod;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityXPOrb;
import net.minecraftforge.fml.common.FMLLog;

/**
 * Replaces the entity-tracker removed-entity warning with one that lists the
 * entity's type, id, dimension and position. Dead XP orbs and dead entities
 * tagged {@code CursedEarth} are not logged.
 */
public final class TrackerDiagnostics {
	private TrackerDiagnostics() {
	}

	/**
	 * Any value is accepted. A non-Entity, including null, is logged with its string form.
	 */
	public static void logRemovedEntity(Object value) {
		if (!shouldLogRemovedEntity(value)) {
			return;
		}

		if (value instanceof Entity) {
			Entity entity = (Entity) value;
			// With no world, the dimension is logged as Integer.MIN_VALUE.
			int dimension = entity.field_70170_p == null ? Integer.MIN_VALUE
				: entity.field_70170_p.field_73011_w.getDimension();
			FMLLog.log.warn("Fetching addPacket for removed entity: type={}, id={}, dimension={}, pos=({}, {}, {})",
				entity.getClass().getName(), Integer.valueOf(entity.func_145782_y()), Integer.valueOf(dimension),
				Double.valueOf(entity.field_70165_t), Double.valueOf(entity.field_70163_u),
				Double.valueOf(entity.field_70161_v));
		} else {
			FMLLog.log.warn("Fetching addPacket for removed entity: {}", value);
		}
	}

	/**
	 * Non-entities and entities with field_70128_L false are always logged. Otherwise, XP orbs and
	 * entities carrying the CursedEarth tag are suppressed.
	 */
	public static boolean shouldLogRemovedEntity(Object value) {
		if (!(value instanceof Entity)) {
			return true;
		}
		Entity entity = (Entity) value;
		if (!entity.field_70128_L) {
			return true;
		}
		return !(entity instanceof EntityXPOrb) && !entity.getEntityData().func_150297_b("CursedEarth", 3);
	}
}
