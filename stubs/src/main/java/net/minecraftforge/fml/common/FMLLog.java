package net.minecraftforge.fml.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stand-in for FML's log: the "FML" log4j logger.
 */
public class FMLLog {
	public static final Logger log = LogManager.getLogger("FML");

	/** Formats in String.format style, then logs at INFO. */
	public static void info(String format, Object... data) {
		log.info(String.format(format, data));
	}
}
