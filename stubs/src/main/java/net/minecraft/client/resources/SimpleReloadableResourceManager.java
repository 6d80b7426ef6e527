package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;

/**
 * Stand-in for Minecraft's resource manager: a resource comes from the last pack that serves its
 * namespace and has it.
 */
public class SimpleReloadableResourceManager {
	public final List<IResourcePack> packs = new ArrayList<>();

	public void func_110541_a(List<IResourcePack> resourcePacks) {
		packs.clear();
		packs.addAll(resourcePacks);
	}

	public InputStream func_110536_a(ResourceLocation location) throws IOException {
		for (int i = packs.size() - 1; i >= 0; --i) {
			IResourcePack pack = packs.get(i);
			if (pack.func_110587_b().contains(location.func_110624_b()) && pack.func_110589_b(location)) {
				return pack.func_110590_a(location);
			}
		}
		throw new FileNotFoundException(location.toString());
	}
}
