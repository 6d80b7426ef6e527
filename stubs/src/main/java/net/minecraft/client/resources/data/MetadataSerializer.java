package net.minecraft.client.resources.data;

/**
 * Stand-in for the reader of pack metadata sections.
 */
public class MetadataSerializer {
}
