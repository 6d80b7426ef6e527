package net.minecraft.launchwrapper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import org.apache.logging.log4j.LogManager;

/**
 * Stand-in for LaunchWrapper's Launch, doing FML's part for coremods:
 * {@code Launch [--gameDir DIR] [MainClass args...]}. Each class-path jar whose manifest names an
 * FMLCorePlugin is loaded as a coremod, then MainClass (by default the stand-in dedicated server)
 * runs through the LaunchClassLoader.
 */
public class Launch {
	public static File minecraftHome;
	public static LaunchClassLoader classLoader;

	public static void main(String[] args) throws Throwable {
		int next = 0;
		File gameDir = new File(".");
		if (args.length > 1 && "--gameDir".equals(args[0])) {
			gameDir = new File(args[1]);
			next = 2;
		}
		String mainClass = next < args.length ? args[next++] : "net.minecraft.server.MinecraftServer";
		setUp(gameDir);
		try {
			Class.forName(mainClass, true, classLoader).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, next, args.length));
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * Builds a new loader over the class path and loads every coremod found there into it.
	 */
	public static LaunchClassLoader setUp(File gameDir) throws Exception {
		minecraftHome = gameDir;
		List<URL> urls = new ArrayList<>();
		List<File> coremods = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);
			urls.add(file.toURI().toURL());
			if (file.isFile() && entry.endsWith(".jar")) {
				coremods.add(file);
			}
		}
		classLoader = new LaunchClassLoader(urls.toArray(new URL[0]));
		// FML keeps its own loading classes in the parent, so the plugin interface is shared.
		classLoader.addClassLoaderExclusion("net.minecraftforge.fml.relauncher.");
		for (File jar : coremods) {
			String plugin;
			try (JarFile file = new JarFile(jar)) {
				plugin = file.getManifest() == null ? null : file.getManifest().getMainAttributes().getValue("FMLCorePlugin");
			}
			if (plugin != null) {
				loadCoreMod(plugin, jar, gameDir);
			}
		}
		return classLoader;
	}

	private static void loadCoreMod(String pluginName, File location, File gameDir) throws Exception {
		LogManager.getLogger("LaunchWrapper").info("Loading coremod {} from {}", pluginName, location);
		classLoader.addTransformerExclusion(pluginName);
		Class<?> pluginClass = Class.forName(pluginName, true, classLoader);
		IFMLLoadingPlugin.TransformerExclusions exclusions = pluginClass.getAnnotation(IFMLLoadingPlugin.TransformerExclusions.class);
		if (exclusions != null) {
			for (String exclusion : exclusions.value()) {
				classLoader.addTransformerExclusion(exclusion);
			}
		}
		IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) pluginClass.newInstance();
		Map<String, Object> data = new HashMap<>();
		data.put("mcLocation", gameDir);
		data.put("runtimeDeobfuscationEnabled", Boolean.TRUE);
		plugin.injectData(data);
		String[] transformers = plugin.getASMTransformerClass();
		for (String transformer : transformers == null ? new String[0] : transformers) {
			classLoader.registerTransformer(transformer);
		}
	}
}
