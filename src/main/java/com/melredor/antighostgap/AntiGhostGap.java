package com.melredor.antighostgap;

import net.fabricmc.api.ModInitializer;

/**
 * AntiGhostGap common entrypoint.
 *
 * All real logic lives in {@link AntiGhostGapClient}.
 */
public class AntiGhostGap implements ModInitializer {

    /**
     * Left empty: all behaviour is client input handling, so a server has nothing to set up.
     */
    @Override
    public void onInitialize() {
        // No server-side behaviour.
    }
}
