/*
 * Patches the eye-height method of a fixed set of player classes. Each float it returns first
 * passes through a static hook together with the instance. transform picks the first method with
 * descriptor ()F whose name is one of three accepted names, then inserts the hook call before each
 * FRETURN in it. If none matches, the name of every ()F method is logged and the original bytes
 * are returned.
 */
package org.brilatra.coremod;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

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
 * Adjusts the player eye height by routing every return value of
 * {@code getEyeHeight()} ({@code func_70047_e}) through {@code ShrinkASMHooks}.
 *
 * The eye-height method is resolved by descriptor plus its MCP, SRG or
 * obfuscated name.
 */
public class ShrinkEyeTransformer implements IClassTransformer {

    /** Player classes whose eye-height method is patched. */
    private static final Set<String> TARGET_CLASSES = new HashSet<String>(Arrays.asList(
            "net.minecraft.entity.player.EntityPlayer",
            "micdoodle8.mods.galacticraft.core.entities.player.GCEntityClientPlayerMP"
    ));

    /**
     * Only no-argument methods returning float are considered.
     */
    private static final String EYE_DESC = "()F";

    /** MCP name. */
    private static final String MCP_NAME = "getEyeHeight";
    /** SRG name. */
    private static final String SRG_NAME = "func_70047_e";
    /** Obfuscated name. */
    private static final String NOTCH_NAME = "by";

    private static final String HOOK_OWNER = "org/brilatra/teamplay/asm/ShrinkASMHooks";
    private static final String HOOK_NAME  = "getEyeHeight";
    private static final String HOOK_DESC  = "(FLnet/minecraft/entity/player/EntityPlayer;)F";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Every other class is returned untouched.
        if (!TARGET_CLASSES.contains(transformedName)) {
            return basicClass;
        }

        log("Transforming " + transformedName + " (runtimeDeobf=" + TorgoCoreLoadingPlugin.runtimeDeobf + ")");

        ClassReader cr = new ClassReader(basicClass);
        ClassNode   cn = new ClassNode();
        cr.accept(cn, 0);

        MethodNode target = null;
        for (MethodNode mn : cn.methods) {
            if (!mn.desc.equals(EYE_DESC)) continue;
            // All three names are tried in every environment. The first method matching both the
            // descriptor and any of the names wins.
            if (mn.name.equals(SRG_NAME) || mn.name.equals(MCP_NAME) || mn.name.equals(NOTCH_NAME)) {
                target = mn;
                break;
            }
        }

        if (target == null) {
            log("WARNING: could not locate getEyeHeight (func_70047_e). Low camera will not work.");
            logFloatMethods(cn);
            return basicClass;
        }

        // A method with no FRETURN gives a count of 0 but is still logged and rewritten.
        int patched = injectBeforeReturns(target);
        log("Patched " + transformedName + "#getEyeHeight (method '"
                + target.name + "', " + patched + " return(s)).");

        // No jumps are added, so frames carry over. COMPUTE_MAXS raises max stack for the extra
        // reference pushed above the float.
        ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
        cn.accept(cw);
        return cw.toByteArray();
    }

    /**
     * Right before every FRETURN in {@code mn}, pass the returned value through our hook.
     * Stack at insertion point is [float] (top); hook does call(f, player).
     */
    private static int injectBeforeReturns(MethodNode mn) {
        int count = 0;
        // Inserting before the current node does not disturb the iterator, because the new nodes
        // land behind it and are not visited.
        for (Iterator<AbstractInsnNode> it = mn.instructions.iterator(); it.hasNext();) {
            AbstractInsnNode insn = it.next();
            if (insn.getOpcode() != Opcodes.FRETURN) continue;

            // A fresh list is built for each FRETURN, since a node can belong to only one
            // InsnList.
            InsnList pre = new InsnList();
            // The hook's float result replaces the original value as the one FRETURN returns, so
            // the hook's return is final.
            pre.add(new VarInsnNode(Opcodes.ALOAD, 0));
            pre.add(new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    HOOK_OWNER, HOOK_NAME, HOOK_DESC, false));
            mn.instructions.insertBefore(insn, pre);
            count++;
        }
        return count;
    }

    private static void logFloatMethods(ClassNode cn) {
        for (MethodNode mn : cn.methods) {
            // Lists every ()F candidate so the right name can be found when no accepted name
            // matched.
            if (mn.desc.equals(EYE_DESC)) {
                log("  candidate ()F method present: '" + mn.name + "'");
            }
        }
    }

    private static void log(String msg) {
        FMLLog.info("[TeamPlay Shrink ASM] %s", msg);
    }
}
