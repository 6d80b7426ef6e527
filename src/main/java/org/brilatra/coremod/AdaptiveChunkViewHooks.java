/*
 * Shrinks and restores each player's chunk view radius according to how fast and in what way they
 * move, sampled once every 20 server ticks. The patched chunk map asks radiusFor for a radius
 * whenever it reads its own view radius, and radiusFor answers from a per-player State that
 * serverTick and update keep current. update measures horizontal movement and asks chooseRadius
 * for a target. It calls changeRadius only after enough consecutive samples agree, and
 * changeRadius then adds or removes the player from just the chunk entries in the ring between the
 * old and new squares. The current* getters and setDiagnostics read and adjust the same State
 * objects.
 */
package org.brilatra.coremod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerChunkMap;
import net.minecraft.server.management.PlayerChunkMapEntry;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.FMLLog;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Adapts each player's chunk view radius to their movement, never exceeding the configured view distance.
 * <p>
 * A radius change only adds or removes the chunks between the old and the new watched square.
 */
public final class AdaptiveChunkViewHooks {
    /**
     * Weakly keyed, so an entry can be discarded once nothing else references the player object;
     * the methods below create entries lazily where they need one.
     */
    private static final Map<EntityPlayerMP, State> STATES = new WeakHashMap<>();
    /**
     * Both reflective handles are resolved during class initialization; if findMethod cannot find
     * either name it throws, and the class fails to initialize.
     */
    private static final Method GET_OR_CREATE_ENTRY = findMethod("getOrCreateEntry", "func_187302_c", int.class, int.class);
    private static final Method MARK_SORT_PENDING = findMethod("markSortPending", "func_187306_e");
    private static boolean installed;
    private static int ticks;

    private AdaptiveChunkViewHooks() {
    }

    /**
     * Registering the class itself lets its static serverTick handler receive ticks; the flag
     * makes repeated calls, such as the one from every radiusFor call, do nothing.
     */
    public static void install() {
        if (!installed) {
            installed = true;
            MinecraftForge.EVENT_BUS.register(AdaptiveChunkViewHooks.class);
        }
    }

    /** Called from the patched PlayerChunkMap in place of each read of its view radius. */
    public static int radiusFor(int globalRadius, EntityPlayerMP player) {
        // Registration happens here lazily, so sampling starts as soon as the chunk map first asks
        // for a radius.
        install();
        State state = STATES.get(player);
        if (state == null) {
            state = new State(player, globalRadius);
            STATES.put(player, state);
        }
        // The configured radius is refreshed on every read, so update and chooseRadius work
        // against the latest value the chunk map passed in.
        state.globalRadius = globalRadius;
        if (!usesAdaptiveView(player.field_71093_bK)) {
            return globalRadius;
        }
        // The result is at most the configured radius and at least 3, and the lower bound wins if
        // the configuration is below 3; with a configured 10 and a stored 7 the result is 7.
        return Math.max(3, Math.min(globalRadius, state.radius));
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Short-circuit evaluation means the counter only advances on END phases, so update runs
        // on every 20th END tick and each sample covers 20 ticks of movement.
        if (event.phase != TickEvent.Phase.END || ++ticks % 20 != 0) {
            return;
        }
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) {
            return;
        }
        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            update(player);
        }
    }

    private static void update(EntityPlayerMP player) {
        State state = STATES.get(player);
        // A player seen for the first time only records a baseline position, because a speed needs
        // two samples.
        if (state == null) {
            state = new State(player, player.func_184102_h().func_184103_al().func_72395_o());
            STATES.put(player, state);
            return;
        }
        // After a dimension change the old coordinates are no basis for a speed, so the baseline
        // is reset and this sample is skipped; the radius itself is restored only for exempt
        // dimensions.
        if (state.dimension != player.field_71093_bK) {
            state.resetPosition(player);
            return;
        }

        double dx = player.field_70165_t - state.lastX;
        double dz = player.field_70161_v - state.lastZ;
        // The baseline moves before the jump check, so after a teleport the next sample measures
        // from the new position instead of comparing against the old spot again.
        state.lastX = player.field_70165_t;
        state.lastZ = player.field_70161_v;
        // Horizontal distance over the 20-tick window divided by 20 gives blocks per tick; moving
        // 10 blocks in one window gives 0.5, which counts as fast ground movement.
        double speed = Math.sqrt(dx * dx + dz * dz) / 20.0D;
        // More than 16 blocks per tick is over 320 blocks in one window; such a sample leaves the
        // speed, mode and pending counters as they were.
        if (speed > 16.0D) {
            return; // teleport-sized jumps are not treated as movement.
        }

        boolean elytra = player.func_184613_cA();
        // The flight flag counts as powered flight only when the elytra check is false, so the
        // elytra and flight branches never both apply.
        boolean poweredFlight = player.field_71075_bZ.field_75100_b && !elytra;
        state.lastSpeed = speed;
        // The mode label is only reported, through currentMode and the diagnostics output, and it
        // checks conditions in the same order as chooseRadius: exempt dimension, elytra, powered
        // flight, then ground speed.
        state.mode = !usesAdaptiveView(player.field_71093_bK) ? "dimension exempt" : elytra
                ? "elytra"
                : poweredFlight
                ? "powered flight"
                : speed >= 0.38D ? "fast ground" : speed > 0.05D ? "ground" : "stationary";

        int target = chooseRadius(state.globalRadius, player.field_71093_bK, elytra, poweredFlight, speed, state.radius);
        // A sample that matches the current radius cancels any pending change, so a trend takes
        // effect only if it is unbroken.
        if (target == state.radius) {
            state.pendingRadius = target;
            state.pendingSamples = 0;
            return;
        }
        // A new candidate restarts the count at one, so candidates that alternate never reach the
        // required count.
        if (target != state.pendingRadius) {
            state.pendingRadius = target;
            state.pendingSamples = 1;
            return;
        }

        // A smaller radius is applied after 2 matching samples, a larger one after 8.
        int required = target < state.radius ? 2 : 8;
        // Example: from radius 12, a sprinting player gets target 9 at one sample (count 1) and
        // again at the next (count 2), so the shrink happens on the second sample; growing back
        // needs eight consecutive samples, 160 ticks.
        if (++state.pendingSamples < required) {
            return;
        }

        changeRadius(player, state, target);
    }

    /**
     * Picks the view radius for the current movement state, never below three chunks and never above
     * the configured radius. The lower speed thresholds only apply while the radius is already reduced,
     * so speeds near a threshold do not flip the radius back and forth.
     */
    public static int chooseRadius(int globalRadius, int dimension, boolean elytra, boolean poweredFlight,
                                   double blocksPerTick, int currentRadius) {
        // Configured radii below 3 are raised first, so every branch below returns a value from 3
        // up to this one.
        int global = Math.max(3, globalRadius);
        if (!usesAdaptiveView(dimension)) {
            return global; // Exempt dimensions keep the configured radius.
        }
        if (elytra) {
            return Math.min(global, 8);
        }
        if (poweredFlight) {
            // Hysteresis example: powered flight at 2.5 blocks per tick returns 3 if the radius is
            // already 3, but 7 from a radius of 8, because 2.5 is below 2.75 and above 1.25.
            if (blocksPerTick >= 2.75D) {
                return Math.min(global, 3);
            }
            if (currentRadius <= 3 && blocksPerTick >= 2.40D) {
                return Math.min(global, 3);
            }
            if (blocksPerTick >= 1.25D) {
                return Math.min(global, 7);
            }
            if (currentRadius <= 7 && blocksPerTick >= 1.00D) {
                return Math.min(global, 7);
            }
            return Math.min(global, 8);
        }
        // On the ground, 0.35 blocks per tick keeps a radius of 9 or less at 9, while a full
        // radius is kept until the speed reaches 0.38.
        if (blocksPerTick >= 0.38D) {
            return Math.min(global, 9);
        }
        if (currentRadius <= 9 && blocksPerTick >= 0.32D) {
            return Math.min(global, 9);
        }
        return global;
    }

    public static boolean usesAdaptiveView(int dimension) {
        // The End (1) and dimension 144 always use the configured static radius.
        return dimension != 1 && dimension != 144;
    }

    /**
     * Unlike radiusFor, this returns the stored radius without clamping it, and the configured
     * value for exempt dimensions or players without State.
     */
    public static int currentRadius(EntityPlayerMP player) {
        State state = STATES.get(player);
        int global = player.func_184102_h().func_184103_al().func_72395_o();
        return state == null || !usesAdaptiveView(player.field_71093_bK) ? global : state.radius;
    }

    /**
     * These getters report the last sample or change, and they fall back to zero or "initializing"
     * for players with no State yet.
     */
    public static double currentSpeed(EntityPlayerMP player) {
        State state = STATES.get(player);
        return state == null ? 0.0D : state.lastSpeed;
    }

    public static String currentMode(EntityPlayerMP player) {
        State state = STATES.get(player);
        return state == null ? "initializing" : state.mode;
    }

    public static int currentTransitionCount(EntityPlayerMP player) {
        State state = STATES.get(player);
        return state == null ? 0 : state.transitions;
    }

    public static int currentAddedChunks(EntityPlayerMP player) {
        State state = STATES.get(player);
        return state == null ? 0 : state.lastAdded;
    }

    public static int currentRemovedChunks(EntityPlayerMP player) {
        State state = STATES.get(player);
        return state == null ? 0 : state.lastRemoved;
    }

    /**
     * Creating the State here keeps the flag even before the first sample, and its baseline means
     * the next update computes a speed instead of only initializing.
     */
    public static void setDiagnostics(EntityPlayerMP player, boolean enabled) {
        State state = STATES.get(player);
        if (state == null) {
            state = new State(player, player.func_184102_h().func_184103_al().func_72395_o());
            STATES.put(player, state);
        }
        state.diagnostics = enabled;
    }

    public static boolean usesIncrementalRadiusChanges() {
        return true;
    }

    private static void changeRadius(EntityPlayerMP player, State state, int target) {
        WorldServer world = player.func_71121_q();
        PlayerChunkMap map = world.func_184164_w();
        int old = state.radius;
        int added = 0;
        int removed = 0;
        try {
            // The right shift divides the position by 16 and floors, so -20.5 truncates to -20 and
            // lands in chunk -2.
            int centerX = (int) player.field_71131_d >> 4;
            int centerZ = (int) player.field_71132_e >> 4;
            // Growing walks the new square and touches only chunks outside the old one: going from
            // 8 to 9 visits 19 x 19 - 17 x 17 = 72 chunks, and a player already in an entry is not
            // counted again.
            if (target > old) {
                for (int x = centerX - target; x <= centerX + target; ++x) {
                    for (int z = centerZ - target; z <= centerZ + target; ++z) {
                        if (!inside(x, z, centerX, centerZ, old)) {
                            // The lookup goes through the reflected method, and its failures
                            // surface as the checked exceptions caught below.
                            PlayerChunkMapEntry entry = getOrCreateEntry(map, x, z);
                            if (!entry.func_187275_d(player)) {
                                entry.func_187276_a(player);
                                ++added;
                            }
                        }
                    }
                }
            } else {
                // Shrinking walks the old square and drops the player from chunks outside the new
                // one; missing entries and entries without the player are skipped, so the count
                // reflects actual removals.
                for (int x = centerX - old; x <= centerX + old; ++x) {
                    for (int z = centerZ - old; z <= centerZ + old; ++z) {
                        if (!inside(x, z, centerX, centerZ, target)) {
                            PlayerChunkMapEntry entry = map.func_187301_b(x, z);
                            if (entry != null && entry.func_187275_d(player)) {
                                entry.func_187277_b(player);
                                ++removed;
                            }
                        }
                    }
                }
            }
            // The radius is stored before the sort call, so later radiusFor reads by the patched
            // map already see it even if that call fails.
            state.radius = target;
            // Re-sort the map's pending chunk queues after the change.
            MARK_SORT_PENDING.invoke(map);
            ++state.transitions;
            state.lastAdded = added;
            state.lastRemoved = removed;
            // Diagnostics go to both the server log and the player's chat, and the root locale
            // makes the speed's decimal separator a dot.
            if (state.diagnostics) {
                String speed = String.format(Locale.ROOT, "%.3f", state.lastSpeed);
                FMLLog.log.info("Adaptive chunks: player={}, dim={}, mode={}, speed={} b/t, radius={}->{}, added={}, removed={}, transitions={}", player.func_70005_c_(), player.field_71093_bK, state.mode, speed, old, target, added, removed, state.transitions);
                player.func_145747_a(new TextComponentString(String.format(Locale.ROOT, "\u00a76[ChunkDebug] \u00a7fDIM %d | %s %s b/t | R%d->R%d | +%d/-%d | transition %d", player.field_71093_bK, state.mode, speed, old, target, added, removed, state.transitions)));
            }
        } catch (IllegalAccessException | InvocationTargetException exception) {
            FMLLog.log.error("Could not incrementally change chunk radius for {} from {} to {}", player.func_70005_c_(), old, target, exception);
        }
        // This runs after success or failure, so a failed change must again gather its full count
        // of samples before it is tried.
        state.pendingSamples = 0;
        state.pendingRadius = state.radius;
    }

    /**
     * Square membership: a chunk 3 east and 1 north of the center is inside radius 3.
     */
    private static boolean inside(int x, int z, int centerX, int centerZ, int radius) {
        return Math.abs(x - centerX) <= radius && Math.abs(z - centerZ) <= radius;
    }

    private static PlayerChunkMapEntry getOrCreateEntry(PlayerChunkMap map, int x, int z) throws InvocationTargetException, IllegalAccessException {
        return (PlayerChunkMapEntry) GET_OR_CREATE_ENTRY.invoke(map, x, z);
    }

    /**
     * Tries the readable name first and the runtime name second, and returns the first method
     * declared directly on the chunk map class, made accessible.
     */
    private static Method findMethod(String mappedName, String runtimeName, Class<?>... parameters) {
        for (String name : new String[]{mappedName, runtimeName}) {
            try {
                Method method = PlayerChunkMap.class.getDeclaredMethod(name, parameters);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalStateException("Could not find PlayerChunkMap method " + mappedName + "/" + runtimeName);
    }

    /**
     * Mutable per-player record shared by radiusFor, update and changeRadius; radius is the
     * applied value, while pendingRadius and pendingSamples hold the candidate and how many
     * consecutive samples proposed it.
     */
    private static final class State {
        int globalRadius;
        int radius;
        int pendingRadius;
        int pendingSamples;
        int dimension;
        double lastX;
        double lastZ;
        double lastSpeed;
        String mode = "initializing";
        int transitions;
        int lastAdded;
        int lastRemoved;
        boolean diagnostics;

        /**
         * The configured radius is raised to at least 3, and a new player starts at the full
         * radius with nothing pending.
         */
        State(EntityPlayerMP player, int globalRadius) {
            this.globalRadius = Math.max(3, globalRadius);
            radius = this.globalRadius;
            pendingRadius = radius;
            resetPosition(player);
        }

        /**
         * Re-anchors the speed baseline; in exempt dimensions it also snaps the stored radius back
         * to the configured value, while in adaptive dimensions the previous radius is kept.
         */
        void resetPosition(EntityPlayerMP player) {
            dimension = player.field_71093_bK;
            if (!usesAdaptiveView(dimension)) {
                radius = globalRadius;
                pendingRadius = radius;
            }
            lastX = player.field_70165_t;
            lastZ = player.field_70161_v;
            pendingSamples = 0;
        }
    }
}
