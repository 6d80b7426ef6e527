package net.minecraft.entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stand-in for the server's tracking of one entity, its spawn packet only.
 */
public class EntityTrackerEntry {
	private static final Logger field_151261_a = LogManager.getLogger();
	private final Entity field_73132_a;

	public EntityTrackerEntry(Entity entity) {
		this.field_73132_a = entity;
	}

	/** The spawn packet, here its text: the entity's id and position. */
	public String func_151260_c() {
		if (this.field_73132_a.field_70128_L) {
			field_151261_a.warn("Fetching addPacket for removed entity");
		}
		return "spawn " + this.field_73132_a.func_145782_y() + " at " + this.field_73132_a.field_70165_t + ","
			+ this.field_73132_a.field_70163_u + "," + this.field_73132_a.field_70161_v;
	}
}
