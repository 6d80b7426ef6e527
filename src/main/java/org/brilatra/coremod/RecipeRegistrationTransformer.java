/*
 * Rewrites CraftingHelper.loadRecipes(boolean) so a static policy check can skip part of its
 * recipe loading at run time. transform finds the method, collects its List.forEach calls and
 * requires exactly two. It then walks back from the second call to the nearest Loader.instance()
 * to find where the skipped span starts. A guard that calls isCentralRecipesEnabled goes there and
 * jumps past the second forEach when the result is true. Any missing piece logs an error and
 * returns the original bytes.
 */
package org.brilatra.coremod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.FMLLog;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Lets {@link KozemRecipePolicy} skip Forge's legacy recipe-loading loops in
 * {@code CraftingHelper.loadRecipes} while keeping recipe factories loaded.
 */
public final class RecipeRegistrationTransformer implements IClassTransformer {
	private static final String TARGET = "net.minecraftforge.common.crafting.CraftingHelper";
	/**
	 * Internal slash form, because it is used as an INVOKESTATIC owner.
	 */
	private static final String POLICY = "org/brilatra/coremod/KozemRecipePolicy";

	@Override
	public byte[] transform(String name, String transformedName, byte[] data) {
		if (data == null || !TARGET.equals(transformedName)) {
			return data;
		}

		ClassNode node = new ClassNode();
		new ClassReader(data).accept(node, 0);
		MethodNode loader = null;
		for (MethodNode method : node.methods) {
			// (Z)V selects the boolean-taking overload; a loadRecipes with any other descriptor is
			// ignored.
			if ("loadRecipes".equals(method.name) && "(Z)V".equals(method.desc)) {
				loader = method;
				break;
			}
		}
		if (loader == null) {
			FMLLog.log.error("TorgoCore could not find CraftingHelper.loadRecipes(boolean)");
			return data;
		}

		List<MethodInsnNode> recipeLoops = new ArrayList<>();
		// Collects every interface call to List.forEach(Consumer) in bytecode order, so index 1 is
		// the second one.
		for (AbstractInsnNode insn = loader.instructions.getFirst(); insn != null; insn = insn.getNext()) {
			if (insn instanceof MethodInsnNode) {
				MethodInsnNode call = (MethodInsnNode) insn;
				if (call.getOpcode() == Opcodes.INVOKEINTERFACE && "java/util/List".equals(call.owner)
					&& "forEach".equals(call.name) && "(Ljava/util/function/Consumer;)V".equals(call.desc)) {
					recipeLoops.add(call);
				}
			}
		}
		// With any count other than two, the span to skip cannot be pinned down, so the class is
		// left unchanged.
		if (recipeLoops.size() != 2) {
			FMLLog.log.error("TorgoCore expected two Forge recipe-loading loops, found {}", Integer.valueOf(recipeLoops.size()));
			return data;
		}

		// The skipped span runs from the nearest Loader.instance() before the second forEach to
		// just after that forEach. Code before that point, including the first forEach when it
		// comes earlier, still runs.
		AbstractInsnNode start = findLoopStart(recipeLoops.get(1));
		if (start == null) {
			FMLLog.log.error("TorgoCore could not locate the start of Forge's recipe-loading loops");
			return data;
		}

		// Jump past the loops when central recipes are enabled.
		LabelNode end = new LabelNode();
		InsnList gate = new InsnList();
		gate.add(new MethodInsnNode(
			Opcodes.INVOKESTATIC,
			POLICY,
			"isCentralRecipesEnabled",
			"()Z",
			false));
		// IFNE jumps when the returned boolean is non-zero, that is true. On false, execution
		// falls into the original code.
		gate.add(new JumpInsnNode(Opcodes.IFNE, end));
		loader.instructions.insertBefore(start, gate);
		// The label sits right after the second forEach. forEach returns void, so both paths reach
		// the label with the same stack.
		loader.instructions.insert(recipeLoops.get(1), end);

		// The new jump creates a merge point at the label, which needs a stack map frame, so
		// frames are recomputed here.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		node.accept(writer);
		FMLLog.log.info("TorgoCore installed Kozem's factory-preserving legacy recipe-loader bypass");
		return writer.toByteArray();
	}

	/**
	 * Searches backwards with no bound. Returns null when no Loader.instance() call comes before
	 * the given call.
	 */
	private static AbstractInsnNode findLoopStart(MethodInsnNode firstLoop) {
		for (AbstractInsnNode insn = firstLoop.getPrevious(); insn != null; insn = insn.getPrevious()) {
			if (insn instanceof MethodInsnNode) {
				MethodInsnNode call = (MethodInsnNode) insn;
				if (call.getOpcode() == Opcodes.INVOKESTATIC
					&& "net/minecraftforge/fml/common/Loader".equals(call.owner)
					&& "instance".equals(call.name) && "()Lnet/minecraftforge/fml/common/Loader;".equals(call.desc)) {
					return insn;
				}
			}
		}
		return null;
	}
}
