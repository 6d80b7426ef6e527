/*
 * Rewrites the chunk map class as it loads, so that each read of its view-radius field inside the
 * add, remove and move-player methods passes through AdaptiveChunkViewHooks.radiusFor along with
 * the player argument. The patch is kept only when exactly nine such reads were found; otherwise
 * the original bytes are returned and the class loads unchanged.
 */
package org.brilatra.coremod;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.FMLLog;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Patches PlayerChunkMap's three movement decisions without changing the configured maximum.
 * The hook returns either the configured maximum or an adaptive lower radius.
 */
public final class AdaptiveChunkViewTransformer implements IClassTransformer {
    private static final String TARGET = "net.minecraft.server.management.PlayerChunkMap";
    private static final String PLAYER = "Lnet/minecraft/entity/player/EntityPlayerMP;";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null || !TARGET.equals(transformedName)) {
            return basicClass;
        }

        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int patches = 0;

        for (MethodNode method : node.methods) {
            // Methods match by either of their two names plus the single-player, void descriptor;
            // all others are left alone.
            if (!method.desc.equals("(" + PLAYER + ")V") || !(method.name.equals("addPlayer") || method.name.equals("func_72683_a") || method.name.equals("removePlayer") || method.name.equals("func_72695_c") || method.name.equals("updateMovingPlayer") || method.name.equals("func_72685_d"))) {
                continue;
            }
            for (AbstractInsnNode instruction = method.instructions.getFirst(); instruction != null; instruction = instruction.getNext()) {
                if (instruction instanceof FieldInsnNode) {
                    FieldInsnNode field = (FieldInsnNode) instruction;
                    // Only int GETFIELD reads of this class's own radius field qualify, so fields
                    // of other classes are untouched.
                    if (field.getOpcode() == Opcodes.GETFIELD && field.owner.equals(node.name) && field.desc.equals("I") && (field.name.equals("playerViewRadius") || field.name.equals("field_72698_e"))) {
                        InsnList hook = new InsnList();
                        // The hook goes right after the read: the radius is already on the stack,
                        // ALOAD 1 pushes the player parameter (local 0 is this), and radiusFor
                        // consumes both and leaves its int in place of the original value. The
                        // loop then steps onto the inserted ALOAD, so no read is patched twice.
                        hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
                        hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "org/brilatra/coremod/AdaptiveChunkViewHooks", "radiusFor", "(I" + PLAYER + ")I", false));
                        method.instructions.insert(instruction, hook);
                        ++patches;
                    }
                }
            }
        }

        // Returning the unmodified bytes on any other count leaves every read unpatched rather
        // than only some of them.
        if (patches != 9) {
            FMLLog.log.error("Kozem adaptive chunk view expected 9 radius reads but patched {}", patches);
            return basicClass;
        }
        FMLLog.log.info("Kozem adaptive chunk view patched PlayerChunkMap");

        // Passing the reader lets the writer copy the constant pool, and COMPUTE_MAXS recomputes
        // the maximum stack size, which grows by one for the pushed player.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
