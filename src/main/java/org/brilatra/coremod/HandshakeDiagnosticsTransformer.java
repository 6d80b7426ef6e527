/*
 * Injects a call to HandshakeDiagnostics.logMissingForgeMarker at the very start of
 * handleServerHandshake in the common handler class while that class loads. The patch is kept only
 * when exactly one method with the expected name and descriptor is found. Only then is the flag
 * that isApplied reports set.
 */
package org.brilatra.coremod;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.FMLLog;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Preserves the vanilla/Forge handshake gate while logging malformed pre-login handshakes.
 * The logging call is inserted before the original method body and does not change its result.
 */
public final class HandshakeDiagnosticsTransformer implements IClassTransformer {
    private static final String FML_COMMON_HANDLER = "net.minecraftforge.fml.common.FMLCommonHandler";
    private static final String HANDSHAKE_DESCRIPTOR = "(Lnet/minecraft/network/handshake/client/C00Handshake;Lnet/minecraft/network/NetworkManager;)Z";
    /**
     * Volatile, so threads other than the one that ran the transformer see the flag once it is
     * set.
     */
    private static volatile boolean applied;

    public static boolean isApplied() {
        return applied;
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null || !FML_COMMON_HANDLER.equals(transformedName)) {
            return basicClass;
        }

        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int patches = 0;

        for (MethodNode method : node.methods) {
            if ("handleServerHandshake".equals(method.name) && HANDSHAKE_DESCRIPTOR.equals(method.desc)) {
                InsnList hook = new InsnList();
                // Locals 1 and 2 are the packet and manager parameters, after this in local 0; the
                // hook returns void, so the stack is empty again before the original first
                // instruction runs.
                hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
                hook.add(new VarInsnNode(Opcodes.ALOAD, 2));
                hook.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "org/brilatra/coremod/HandshakeDiagnostics",
                        "logMissingForgeMarker",
                        "(Lnet/minecraft/network/handshake/client/C00Handshake;Lnet/minecraft/network/NetworkManager;)V",
                        false));
                // An insert with no position places the hook before every existing instruction,
                // ahead of any return in the body.
                method.instructions.insert(hook);
                ++patches;
            }
        }

        // If the method is missing or appears more than once, the original bytes are returned and
        // the flag stays false.
        if (patches != 1) {
            FMLLog.log.error("Kozem handshake diagnostics expected 1 handleServerHandshake method, found {}", patches);
            return basicClass;
        }
        applied = true;
        FMLLog.log.info("Kozem pre-login handshake diagnostics enabled");

        // COMPUTE_MAXS covers the two extra stack slots the hook's arguments need.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
