/*
 * Rewrites the DimensionManager class as it loads so that its world-leak log messages use new text
 * and log at warn level instead of debug. The class is parsed into an ASM tree. Each string
 * constant containing "may have leaked:" becomes FIRST_WARNING if it mentioned "first encounter",
 * and REPEAT_WARNING otherwise. The next Logger.debug call after that constant is renamed to warn.
 * The edited bytes are returned and the applied flag is set only when exactly two calls were
 * renamed; otherwise an error is logged and the class loads unchanged.
 */
package org.brilatra.coremod;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.FMLLog;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class WorldLeakWarningTransformer implements IClassTransformer {
    private static final String DIMENSION_MANAGER = "net.minecraftforge.common.DimensionManager";
    public static final String FIRST_WARNING =
        "Kozem world lifecycle: unloaded world identity={} name={} may have leaked: "
            + "still reachable after 5 checks. Correlate the identity with the earlier "
            + "Kozem unload log (5 is checks, not worlds).\n";
    public static final String REPEAT_WARNING =
        "Kozem world lifecycle: unloaded world identity={} name={} may have leaked: "
            + "still reachable after {} checks. Correlate the identity with the earlier "
            + "Kozem unload log (count is checks, not worlds).\n";

    /**
     * Written once, during class loading; volatile so that a thread calling isApplied sees that
     * write.
     */
    private static volatile boolean applied;

    public static boolean isApplied() {
        return applied;
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // A null byte array and every other class pass through untouched.
        if (basicClass == null || !DIMENSION_MANAGER.equals(transformedName)) {
            return basicClass;
        }

        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);

        int patches = 0;
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                // String.valueOf lets non-string constants such as numbers or types be tested
                // without a cast failure.
                if (!(insn instanceof LdcInsnNode)
                    || !String.valueOf(((LdcInsnNode) insn).cst).contains("may have leaked:")) {
                    continue;
                }
                String original = String.valueOf(((LdcInsnNode) insn).cst);
                ((LdcInsnNode) insn).cst = original.contains("first encounter")
                    ? FIRST_WARNING
                    : REPEAT_WARNING;
                // Promote the first Logger.debug call following the message constant to warn.
                for (AbstractInsnNode next = insn.getNext(); next != null; next = next.getNext()) {
                    if (next instanceof MethodInsnNode) {
                        MethodInsnNode call = (MethodInsnNode) next;
                        // Owner names use the slash-separated internal form; calls on other types
                        // are skipped and scanning continues.
                        if ("org/apache/logging/log4j/Logger".equals(call.owner) && "debug".equals(call.name)) {
                            call.name = "warn";
                            patches++;
                            break;
                        }
                    }
                }
            }
        }
        // If one message has no following debug call, patches is 1 and the edited tree is
        // discarded in favour of the original bytes.
        if (patches != 2) {
            FMLLog.log.error("Kozem world-leak warning patch expected 2 sites in DimensionManager, found {}", patches);
            return basicClass;
        }

        applied = true;
        FMLLog.log.info("Kozem world-leak diagnostics promoted from DEBUG to WARN");
        // COMPUTE_MAXS is enough because a string swap and a debug-to-warn rename keep the same
        // descriptor and stack shape.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
