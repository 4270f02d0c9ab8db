package com.melredor.antighostgap.mixin;

import com.melredor.antighostgap.AntiGhostGapClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the server as having confirmed an item change when a slot update or a
 * full inventory update arrives while an apple is finishing or we are waiting
 * to re-press the use key.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {

    /**
     * TAIL: the flag is set only after vanilla has applied the slot change.
     */
    @Inject(method = "method_11109(Lnet/minecraft/class_2653;)V",
            at = @At("TAIL"))
    private void brlw$onSlotUpdate(class_2653 packet, CallbackInfo ci) {
        // We just confirm "server sent any item update while we're waiting".
        confirm();
    }

    @Inject(method = "method_11153(Lnet/minecraft/class_2649;)V",
            at = @At("TAIL"))
    private void brlw$onInventoryUpdate(class_2649 packet, CallbackInfo ci) {
        // Fallback hook covering full inventory syncs.
        confirm();
    }

    /**
     * Updates count only near the end of eating or while waiting. Any earlier confirmation is
     * cleared anyway by the input hook while more than 3 ticks remain. Once set, the flag stays
     * until that hook clears it.
     */
    private static void confirm() {
        if ((AntiGhostGapClient.nearFinish || AntiGhostGapClient.awaitingRestart)
                && !AntiGhostGapClient.serverConfirmed) {
            AntiGhostGapClient.serverConfirmed = true;
        }
    }
}
