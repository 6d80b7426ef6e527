package net.minecraft.client.resources.data;

/**
 * Stand-in for a section of a pack's metadata.
 */
public interface IMetadataSection {
}
