package org.brilatra.teamplay.asm;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Runtime hooks for ShrinkEyeTransformer: a shrunk player sees from proportionally lower.
 */
public final class ShrinkASMHooks {

    /** Width of a standard player. */
    private static final float PLAYER_WIDTH = 0.6F;

    private ShrinkASMHooks() {
    }

    /**
     * Called with every value getEyeHeight() returns. A player narrower than the standard width
     * that is not sleeping gets the eye height scaled by width / 0.6; every other player keeps it.
     */
    public static float getEyeHeight(float eyeHeight, EntityPlayer player) {
        if (player.field_70130_N < PLAYER_WIDTH && !player.func_70608_bn()) {
            return eyeHeight * player.field_70130_N / PLAYER_WIDTH;
        }
        return eyeHeight;
    }
}
