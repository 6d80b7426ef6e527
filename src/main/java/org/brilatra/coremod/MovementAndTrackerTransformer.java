/*
 * Rewrites two server classes as they load. In the play handler, each log4j warn call whose
 * message constant mentions a too-quick or wrong move is replaced by pops. In the tracker entry,
 * the removed-entity warning becomes a static call that passes a field value to
 * TrackerDiagnostics. transform parses the class into a tree, sends it to one of the two patch
 * methods by transformed name, and re-serialises it only when that method reports at least one
 * patch. Both patch methods walk each method's instruction list forward from its first node.
 */
package org.brilatra.coremod;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.FMLLog;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Silences the NetHandlerPlayServer "moved too quickly!" and "moved wrongly!"
 * warnings and routes the EntityTrackerEntry "Fetching addPacket for removed
 * entity" warning through {@link TrackerDiagnostics}.
 *
 * <p>The movement warnings are removed by replacing each logger call with pops
 * of its arguments, so the surrounding movement logic is left untouched.
 */
public class MovementAndTrackerTransformer implements IClassTransformer {

	/**
	 * Compared against the transformed name, so the dotted form is used rather than the internal
	 * slash form.
	 */
	private static final String PLAY_HANDLER =
		"net.minecraft.network.NetHandlerPlayServer";

	private static final String TRACKER_ENTRY =
		"net.minecraft.entity.EntityTrackerEntry";

	@Override
	public byte[] transform(String name, String transformedName, byte[] data) {
		// There is nothing to parse without bytes, so null is returned unchanged.
		if (data == null) {
			return null;
		}

		if (!PLAY_HANDLER.equals(transformedName) && !TRACKER_ENTRY.equals(transformedName)) {
			return data;
		}

		ClassReader reader = new ClassReader(data);
		ClassNode classNode = new ClassNode();
		// Flags 0 reads the full class into the tree. Passing the same reader to the writer below
		// lets the writer reuse this class's constant pool.
		reader.accept(classNode, 0);

		int patchCount = 0;
		if (PLAY_HANDLER.equals(transformedName)) {
			patchCount = patchMovementChecks(classNode);
		} else {
			patchCount = patchTrackerWarning(classNode);
		}

		// A zero count means the expected message or call shape was not found. The unmodified
		// bytes are returned instead of a rewritten class.
		if (patchCount == 0) {
			FMLLog.log.error("Kozem MTQ Fix did not find expected patches in {}", transformedName);
			return data;
		}

		FMLLog.log.info("Kozem MTQ Fix applied {} patch(es) to {}", patchCount, transformedName);

		// COMPUTE_MAXS recomputes max stack and locals after the edits. Stack map frames are
		// carried over from the tree, not recomputed.
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
		classNode.accept(writer);
		return writer.toByteArray();
	}

	/**
	 * Returns how many warn calls were neutralised. The scan keeps going after a match, so every
	 * matching constant in every method is handled. node.getNext stays valid after an edit because
	 * only the later warn call is removed, never the constant itself.
	 */
	private int patchMovementChecks(ClassNode classNode) {
		int patchCount = 0;
		for (MethodNode method : classNode.methods) {
			AbstractInsnNode node = method.instructions.getFirst();
			while (node != null) {
				if (node instanceof LdcInsnNode && ((LdcInsnNode)node).cst instanceof String) {
					String message = (String)((LdcInsnNode)node).cst;
					// contains matches any string constant that includes either phrase, such as a
					// longer format string.
					if (message.contains("moved too quickly!") || message.contains("moved wrongly!")) {
						// The first Logger.warn after the constant is taken as the call that
						// consumes it. Its receiver and arguments are already on the stack by
						// then.
						MethodInsnNode warnCall = nextLoggerWarning(node);
						if (warnCall != null) {
							InsnList replacement = new InsnList();
							// Arguments are popped from the top down, and a long or double needs
							// POP2. For example, a desc of
							// (Ljava/lang/String;[Ljava/lang/Object;)V gives POP, POP.
							Type[] args = Type.getArgumentTypes(warnCall.desc);
							for (int i = args.length - 1; i >= 0; i--) {
								replacement.add(new InsnNode(args[i].getSize() == 2 ? Opcodes.POP2 : Opcodes.POP));
							}
							// An instance or interface call also has the logger beneath its
							// arguments, so one more POP drops it. Nothing is pushed in place of
							// the void result.
							if (warnCall.getOpcode() != Opcodes.INVOKESTATIC) {
								replacement.add(new InsnNode(Opcodes.POP));
							}
							// The pops are inserted before the call is removed, so the call still
							// anchors their position.
							method.instructions.insertBefore(warnCall, replacement);
							method.instructions.remove(warnCall);
							patchCount++;
						}
					}
				}
				node = node.getNext();
			}
		}
		return patchCount;
	}

	/**
	 * Searches forward to the end of the method with no limit. A match needs both the name warn
	 * and the log4j Logger owner. Returns null when no such call follows, and the caller then
	 * skips that constant.
	 */
	private MethodInsnNode nextLoggerWarning(AbstractInsnNode start) {
		AbstractInsnNode cursor = start.getNext();
		while (cursor != null) {
			if (cursor instanceof MethodInsnNode) {
				MethodInsnNode call = (MethodInsnNode)cursor;
				if ("warn".equals(call.name) && "org/apache/logging/log4j/Logger".equals(call.owner)) {
					return call;
				}
			}
			cursor = cursor.getNext();
		}
		return null;
	}

	/**
	 * Returns 1 after patching the first removed-entity constant found, and 0 otherwise. That
	 * first match decides the result, so an unrecognised shape around it returns 0 without
	 * searching further.
	 */
	private int patchTrackerWarning(ClassNode classNode) {
		for (MethodNode method : classNode.methods) {
			AbstractInsnNode node = method.instructions.getFirst();
			while (node != null) {
				if (node instanceof LdcInsnNode && "Fetching addPacket for removed entity".equals(((LdcInsnNode)node).cst)) {
					FieldInsnNode loggerField = null;
					FieldInsnNode entityField = null;
					// Walks backwards from the constant. The nearest GETSTATIC is kept as the
					// logger load. The walk stops at the nearest GETFIELD owned by this class
					// whose type is not boolean, which is taken as the value to report.
					AbstractInsnNode cursor = node.getPrevious();
					while (cursor != null) {
						if (loggerField == null && cursor instanceof FieldInsnNode && cursor.getOpcode() == Opcodes.GETSTATIC) {
							loggerField = (FieldInsnNode)cursor;
						}
						if (cursor instanceof FieldInsnNode && cursor.getOpcode() == Opcodes.GETFIELD) {
							FieldInsnNode field = (FieldInsnNode)cursor;
							if (field.owner.equals(classNode.name) && !"Z".equals(field.desc)) {
								entityField = field;
								break;
							}
						}
						cursor = cursor.getPrevious();
					}

					// The first method call of any owner after the constant is taken as the
					// warning call.
					MethodInsnNode warnCall = null;
					cursor = node.getNext();
					while (cursor != null) {
						if (cursor instanceof MethodInsnNode) {
							warnCall = (MethodInsnNode)cursor;
							break;
						}
						cursor = cursor.getNext();
					}

					if (loggerField != null && entityField != null && warnCall != null) {
						InsnList replacement = new InsnList();
						// Slot 0 is this, so the patched method must be an instance method.
						// Reading the same field again hands its current value to logRemovedEntity
						// as an Object.
						replacement.add(new VarInsnNode(Opcodes.ALOAD, 0));
						replacement.add(new FieldInsnNode(
							Opcodes.GETFIELD,
							entityField.owner,
							entityField.name,
							entityField.desc));
						replacement.add(new MethodInsnNode(
							Opcodes.INVOKESTATIC,
							"org/brilatra/coremod/TrackerDiagnostics",
							"logRemovedEntity",
							"(Ljava/lang/Object;)V",
							false));
						// The replacement takes the place of the logger load. The load, the
						// message constant and the call are then deleted.
						method.instructions.insertBefore(loggerField, replacement);
						method.instructions.remove(loggerField);
						method.instructions.remove(node);
						method.instructions.remove(warnCall);
						return 1;
					}
					return 0;
				}
				node = node.getNext();
			}
		}
		return 0;
	}
}
