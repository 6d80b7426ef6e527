package org.embeddedt.vintagefix.dynamicresources;

import java.util.stream.Stream;

/**
 * Stand-in for VintageFix's cached pack: every file a pack holds, as "/assets/&lt;namespace&gt;/&lt;path&gt;".
 */
public interface ICachedResourcePack {
	Stream<String> getAllPaths();
}
