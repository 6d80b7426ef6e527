package net.minecraft.launchwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.common.io.ByteStreams;

/**
 * Stand-in for LaunchWrapper's LaunchClassLoader: loads the class path itself and passes each
 * class's bytes through the registered transformers in order. Classes under a class loader
 * exclusion come from the parent; those under a transformer exclusion are loaded untransformed.
 */
public class LaunchClassLoader extends URLClassLoader {
	private final ClassLoader parent = getClass().getClassLoader();
	private final List<IClassTransformer> transformers = new ArrayList<>();
	private final List<String> classLoaderExceptions = new ArrayList<>(Arrays.asList("java.", "javax.", "sun.",
		"org.apache.logging.", "net.minecraft.launchwrapper.", "org.objectweb.asm.", "com.google.common.", "io.netty.",
		"org.junit.", "junit.", "org.hamcrest."));
	private final List<String> transformerExceptions = new ArrayList<>();

	public LaunchClassLoader(URL[] sources) {
		// No parent: every class not excluded below is defined here, never by the application loader.
		super(sources, null);
	}

	public void registerTransformer(String transformerClassName) throws ReflectiveOperationException {
		transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
	}

	public List<IClassTransformer> getTransformers() {
		return transformers;
	}

	public void addClassLoaderExclusion(String toExclude) {
		classLoaderExceptions.add(toExclude);
	}

	public void addTransformerExclusion(String toExclude) {
		transformerExceptions.add(toExclude);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		if (startsWithAny(name, classLoaderExceptions)) {
			return parent.loadClass(name);
		}
		byte[] bytes;
		try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) {
				throw new ClassNotFoundException(name);
			}
			bytes = ByteStreams.toByteArray(in);
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		if (!startsWithAny(name, transformerExceptions)) {
			for (IClassTransformer transformer : transformers) {
				bytes = transformer.transform(name, name, bytes);
			}
		}
		return defineClass(name, bytes, 0, bytes.length);
	}

	private static boolean startsWithAny(String name, List<String> prefixes) {
		for (String prefix : prefixes) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
