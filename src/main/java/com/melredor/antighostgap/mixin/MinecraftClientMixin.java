package com.melredor.antighostgap.mixin;

import com.melredor.antighostgap.AntiGhostGapClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into the top of {@link class_310#method_1508()}. Before vanilla
 * handles input, we decide whether to hold the use-key released after an
 * apple finished and when to press it again.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientMixin {

    @Shadow
    public class_746 field_1724;

    @Shadow
    @Final
    public class_315 field_1690;

    @Shadow
    protected abstract void method_1583();

    @Inject(method = "method_1508()V", at = @At("HEAD"))
    private void brlw$antiGhostGap(CallbackInfo ci) {
        // Toggle check
        if (!AntiGhostGapClient.modEnabled) {
            // While disabled no state is updated. Toggling resets it, so nothing stale carries
            // over.
            return;
        }

        if (field_1724 == null) {
            // No player; leave the state untouched.
            return;
        }

        boolean usingGap =
            field_1724.method_6115()
            && AntiGhostGapClient.isGoldenApple(field_1724.method_6030());

        if (usingGap) {
            AntiGhostGapClient.eatingGap = true;
            // Starting a new apple cancels any pending restart and its tick count.
            AntiGhostGapClient.awaitingRestart = false;
            AntiGhostGapClient.waitTicks = 0;

            // Remaining use time of the apple being eaten.
            int timeLeft = field_1724.method_6014();
            // With 4 or more ticks left, flags are cleared, dropping confirmations from early in
            // eating. At 3, 2 or 1 ticks left, nearFinish is set and confirmations are kept.
            if (timeLeft > 3) {
                // Still deep inside. Keep waiting.
                AntiGhostGapClient.nearFinish = false;
                AntiGhostGapClient.serverConfirmed = false;
            } else {
                // Eating is about to finish.
                AntiGhostGapClient.nearFinish = true;
            }
            return;
        }

        // Player is NOT actively using a gap item this tick.

        // If we thought we were eating, the previous apple just finished.
        if (AntiGhostGapClient.eatingGap) {
            AntiGhostGapClient.eatingGap = false;

            // Restart only if the button is still down and an apple remains in a hand. Otherwise
            // the key is simply left alone.
            if (AntiGhostGapClient.isUseKeyPhysicallyHeld() && AntiGhostGapClient.isHoldingGap(field_1724)) {
                AntiGhostGapClient.awaitingRestart = true;
                AntiGhostGapClient.waitTicks = 0;
            } else {
                // Player let go of the key; no need for the restart logic.
                AntiGhostGapClient.nearFinish = false;
                AntiGhostGapClient.serverConfirmed = false;
            }
        }

        // Waiting to re-press the use key after the apple finished.
        if (AntiGhostGapClient.awaitingRestart) {
            // Force the key binding to be "not pressed" so vanilla won't use the item.
            field_1690.field_1904.method_23481(false);

            // If the player physically released the use key, the trick is over.
            if (!AntiGhostGapClient.isUseKeyPhysicallyHeld() || !AntiGhostGapClient.isHoldingGap(field_1724)) {
                AntiGhostGapClient.resetState();
                return;
            }

            // The tick the apple finished already counts as 1. With MAX_WAIT_TICKS at 8, the
            // forced re-press comes on the eighth waiting tick at the latest.
            AntiGhostGapClient.waitTicks++;

            if (AntiGhostGapClient.serverConfirmed || AntiGhostGapClient.waitTicks >= AntiGhostGapClient.MAX_WAIT_TICKS) {
                // Press the use key binding again and trigger item use directly.
                field_1690.field_1904.method_23481(true);
                method_1583();

                // All wait flags are cleared, so the next apple starts through the usingGap branch
                // with a fresh count.
                AntiGhostGapClient.awaitingRestart = false;
                AntiGhostGapClient.nearFinish = false;
                AntiGhostGapClient.serverConfirmed = false;
                AntiGhostGapClient.waitTicks = 0;
            }
        }
    }
}
