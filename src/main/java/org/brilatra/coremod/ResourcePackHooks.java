/*
 * Supplies two resource packs backed by plain directories under
 * Minecraft.func_71410_x().field_71412_D. Each pack is created lazily and cached in a static
 * field, so a hook adds the same instance on every call. The hooks only append to the list they
 * receive; the caller decides where that list is used and so sets precedence. DirectoryPack maps a
 * location to root/domain/path, reports domains from the root's immediate subdirectories, and
 * lists all regular files through getAllPaths.
 */
package org.brilatra.coremod;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IResourcePack;
import net.minecraft.client.resources.data.IMetadataSection;
import net.minecraft.client.resources.data.MetadataSerializer;
import net.minecraft.util.ResourceLocation;

import org.embeddedt.vintagefix.dynamicresources.ICachedResourcePack;

/**
 * Runtime bridge for Kozem's two local resource-pack directories. The
 * transformer inserts calls to these hooks into Minecraft's resource refresh
 * so the directories are added to the resource-pack list.
 */
public final class ResourcePackHooks {
	/**
	 * Null until the first insertNormalPack call, then reused by every later call; forcedPack
	 * works the same way for insertForcedPack.
	 */
	private static IResourcePack normalPack;
	private static IResourcePack forcedPack;

	private ResourcePackHooks() {
	}

	/**
	 * The pack is appended at the end of the given list, which must allow add.
	 */
	public static void insertNormalPack(List<IResourcePack> packs) {
		if (normalPack == null) {
			normalPack = new DirectoryPack("resources", "Kozem Custom Resources");
		}
		packs.add(normalPack);
	}

	public static void insertForcedPack(List<IResourcePack> packs) {
		if (forcedPack == null) {
			forcedPack = new DirectoryPack("oresources", "Kozem Overriding Resources");
		}
		packs.add(forcedPack);
	}

	private static final class DirectoryPack implements IResourcePack, ICachedResourcePack {
		private final String directory;
		private final String name;

		private DirectoryPack(String directory, String name) {
			this.directory = directory;
			this.name = name;
		}

		/**
		 * The root is resolved again on each call rather than stored at construction.
		 */
		private File root() {
			return new File(Minecraft.func_71410_x().field_71412_D, this.directory);
		}

		private File resource(ResourceLocation location) {
			// A location becomes root/<func_110624_b()>/<func_110623_a()>. For example, parts foo
			// and textures/a.png give root/foo/textures/a.png.
			File domain = new File(this.root(), location.func_110624_b());
			return new File(domain, location.func_110623_a());
		}

		@Override
		public InputStream func_110590_a(ResourceLocation location) throws IOException {
			File file = this.resource(location);
			// Only regular files count. A directory at that path is reported as missing with an
			// IOException.
			if (!file.isFile()) {
				throw new IOException("Missing resource " + location + " in " + this.directory);
			}
			return new FileInputStream(file);
		}

		@Override
		public boolean func_110589_b(ResourceLocation location) {
			// Uses the same regular-file test as func_110590_a, so the two methods agree on what
			// exists.
			return this.resource(location).isFile();
		}

		@Override
		public Set<String> func_110587_b() {
			File root = this.root();
			// The root is created on first listing if it is absent. If creation fails, the pack
			// reports no domains.
			if (!root.isDirectory() && !root.mkdirs()) {
				return Collections.emptySet();
			}
			// listFiles returns null on an I/O error, and that case is treated like an empty
			// folder.
			File[] children = root.listFiles(File::isDirectory);
			if (children == null) {
				return Collections.emptySet();
			}
			Set<String> domains = new LinkedHashSet<>();
			for (File child : children) {
				// A subdirectory named debug is never reported as a domain.
				if (!"debug".equals(child.getName())) {
					domains.add(child.getName());
				}
			}
			return domains;
		}

		@Override
		public <T extends IMetadataSection> T func_135058_a(MetadataSerializer serializer, String sectionName) {
			// No metadata section is provided for any name; func_110586_a likewise returns null.
			return null;
		}

		@Override
		public BufferedImage func_110586_a() {
			return null;
		}

		@Override
		public String func_130077_b() {
			return this.name;
		}

		@Override
		public Stream<String> getAllPaths() {
			// Unlike func_110587_b, this does not create the root; a missing root gives an empty
			// stream.
			Path base = this.root().toPath();
			if (!Files.isDirectory(base)) {
				return Stream.empty();
			}
			// The walk is collected into a list inside try-with-resources, so the walk is closed
			// before the returned stream is read. Each file is made relative to root and prefixed
			// with /assets/, with separators turned into '/'. For example, root/foo/a.png becomes
			// /assets/foo/a.png.
			try (Stream<Path> files = Files.walk(base)) {
				List<String> paths = files.filter(Files::isRegularFile)
					.map(base::relativize)
					.map(path -> "/assets/" + path.toString().replace(File.separatorChar, '/'))
					.collect(Collectors.toList());
				return paths.stream();
			} catch (IOException ignored) {
				return Stream.empty();
			}
		}
	}
}
