package net.minecraftforge.fml.common;

/**
 * Stand-in for FML's mod container: a loaded mod, known by its id.
 */
public interface ModContainer {
	String getModId();
}
