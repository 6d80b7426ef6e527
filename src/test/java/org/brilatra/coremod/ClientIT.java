/*
 * Checks the client-side coremod behaviour in a launched loader: the eye-height hook for narrow
 * and sleeping players, and the two packs added on refresh that serve files from the game folder's
 * resources and oresources folders. Each test writes its files into a fresh temporary game folder
 * before building Minecraft on it.
 */
package org.brilatra.coremod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.google.common.io.ByteStreams;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IResourcePack;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

import org.embeddedt.vintagefix.dynamicresources.ICachedResourcePack;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(LaunchRunner.class)
public class ClientIT {
	@Rule
	public final TemporaryFolder gameDir = new TemporaryFolder();

	/**
	 * Creates any missing parent folders first, so nested resource paths can be written in one
	 * call.
	 */
	private void write(String path, String text) throws IOException {
		File file = new File(gameDir.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(Minecraft minecraft, String path) throws IOException {
		// Resolves mymod:path through the resource manager, which asks the packs from last to
		// first. The stream is closed after it is read whole.
		try (InputStream in = minecraft.field_110451_am.func_110536_a(new ResourceLocation("mymod", path))) {
			return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aShrunkPlayerSeesFromProportionallyLower() {
		EntityPlayer standing = new EntityPlayer(null);
		EntityPlayer shrunk = new EntityPlayer(null);
		shrunk.field_70130_N = 0.3F;
		EntityPlayer sleeping = new EntityPlayer(null);
		sleeping.field_70130_N = 0.3F;
		sleeping.field_71083_bS = true;
		assertEquals(1.62F, standing.func_70047_e(), 0.0F);
		// A width of 0.3 is under 0.6, so the eye height is 1.62 × 0.3 / 0.6 = 0.81. The standing
		// player has exactly 0.6 and keeps 1.62, and the sleeping one keeps 0.2 despite its width.
		assertEquals(0.81F, shrunk.func_70047_e(), 1e-6F);
		assertEquals(0.2F, sleeping.func_70047_e(), 0.0F);
	}

	@Test
	public void localPacksComeAfterTheDefaultsAndOresourcesWins() throws IOException {
		write("resources/mymod/lang/en_us.lang", "normal");
		write("oresources/mymod/lang/en_us.lang", "forced");
		write("resources/mymod/textures/a.png", "png");
		Minecraft minecraft = new Minecraft(gameDir.getRoot());
		minecraft.func_110436_a();
		List<IResourcePack> packs = minecraft.field_110451_am.packs;
		// The refresh adds both packs after the defaults, of which there are none here. The
		// overriding pack comes last, so the manager reads the lang file from it first.
		assertEquals(Arrays.asList("Kozem Custom Resources", "Kozem Overriding Resources"),
			packs.stream().map(IResourcePack::func_130077_b).collect(Collectors.toList()));
		assertEquals("forced", read(minecraft, "lang/en_us.lang"));
		assertEquals("png", read(minecraft, "textures/a.png"));
	}

	@Test
	public void packDomainsPathsAndRepeatedRefreshes() throws IOException {
		write("resources/mymod/textures/a.png", "png");
		write("resources/debug/b.txt", "debug");
		Minecraft minecraft = new Minecraft(gameDir.getRoot());
		minecraft.func_110436_a();
		List<IResourcePack> first = new ArrayList<>(minecraft.field_110451_am.packs);
		IResourcePack normal = first.get(0);
		ResourceLocation missing = new ResourceLocation("mymod", "missing.txt");
		assertFalse(normal.func_110589_b(missing));
		try {
			normal.func_110590_a(missing);
			throw new AssertionError("a missing resource was served");
		} catch (IOException expected) {
		}
		// The debug folder, which holds only a loose file, is not reported as a namespace.
		assertEquals(Collections.singleton("mymod"), normal.func_110587_b());
		// A file under resources/mymod is listed under /assets/mymod/.
		assertTrue(((ICachedResourcePack) normal).getAllPaths().anyMatch("/assets/mymod/textures/a.png"::equals));
		// A second refresh must reuse the same two pack objects rather than add more.
		minecraft.func_110436_a();
		assertEquals(2, minecraft.field_110451_am.packs.size());
		assertSame(first.get(0), minecraft.field_110451_am.packs.get(0));
		assertSame(first.get(1), minecraft.field_110451_am.packs.get(1));
	}
}
