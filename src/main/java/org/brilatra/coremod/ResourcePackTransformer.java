/*
 * Patches the Minecraft class so its resource refresh calls both ResourcePackHooks methods with
 * the pack list held in local slot 1. The refresh method is found by its readable or SRG name. A
 * single forward scan then inserts the normal hook after the first newArrayList call and the
 * forced hook before the first reloadResources call. The class is rewritten only when each
 * insertion happened exactly once.
 */
package org.brilatra.coremod;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.FMLLog;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Adds the normal local resource-pack directory right after Minecraft's
 * resource-pack list is created and the forced one just before the list is
 * handed to the resource reload.
 */
public final class ResourcePackTransformer implements IClassTransformer {
	private static final String MINECRAFT = "net.minecraft.client.Minecraft";
	private static final String HOOK = "org/brilatra/coremod/ResourcePackHooks";

	@Override
	public byte[] transform(String name, String transformedName, byte[] data) {
		if (data == null || !MINECRAFT.equals(transformedName)) {
			return data;
		}

		ClassNode node = new ClassNode();
		new ClassReader(data).accept(node, 0);
		MethodNode refresh = null;
		for (MethodNode method : node.methods) {
			// Matched by name alone, under either name; the first method found is used.
			if ("refreshResources".equals(method.name) || "func_110436_a".equals(method.name)) {
				refresh = method;
				break;
			}
		}
		if (refresh == null) {
			FMLLog.log.error("TorgoCore could not find Minecraft.refreshResources");
			return data;
		}

		int normal = 0;
		int forced = 0;
		for (AbstractInsnNode insn = refresh.instructions.getFirst(); insn != null; insn = insn.getNext()) {
			if (insn instanceof MethodInsnNode) {
				MethodInsnNode call = (MethodInsnNode) insn;
				// The hook is inserted after the instruction that follows newArrayList, which must
				// be the store into slot 1, so the hook reads the freshly stored list.
				if (normal == 0 && "newArrayList".equals(call.name)) {
					AbstractInsnNode target = insn.getNext();
					InsnList inject = new InsnList();
					inject.add(new VarInsnNode(Opcodes.ALOAD, 1));
					inject.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK, "insertNormalPack",
						"(Ljava/util/List;)V", false));
					refresh.instructions.insert(target, inject);
					// The counters also keep later newArrayList or reloadResources calls from
					// being patched again.
					normal++;
				} else if (forced == 0 && ("reloadResources".equals(call.name)
					|| "func_110541_a".equals(call.name))) {
					InsnList inject = new InsnList();
					// The hook consumes the list already pushed for reloadResources, so
					// the list is loaded again afterwards.
					inject.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK, "insertForcedPack",
						"(Ljava/util/List;)V", false));
					inject.add(new VarInsnNode(Opcodes.ALOAD, 1));
					// This relies on the list being the top stack value at the call, that is its
					// last argument, and on slot 1 still holding that same list.
					refresh.instructions.insertBefore(insn, inject);
					forced++;
				}
			}
		}

		// Each count is 0 or 1, because each branch fires at most once. A missing site leaves the
		// class unchanged.
		if (normal != 1 || forced != 1) {
			FMLLog.log.error("TorgoCore resource-pack patch incomplete: normal={}, forced={}", Integer.valueOf(normal), Integer.valueOf(forced));
			return data;
		}

		// No jumps are added, so only max stack and locals are recomputed.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		node.accept(writer);
		FMLLog.log.info("TorgoCore installed normal and forced resource-pack hooks");
		return writer.toByteArray();
	}
}
