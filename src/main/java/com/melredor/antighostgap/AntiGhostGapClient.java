package com.melredor.antighostgap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AntiGhostGap
 *
 * When a golden apple finishes eating while the use key is still held, the
 * use key binding is held released until the server has sent a slot or
 * inventory update (or a few ticks have passed), then pressed again so the
 * next apple starts cleanly.
 */
@Environment(EnvType.CLIENT)
public class AntiGhostGapClient implements ClientModInitializer {

    /**
     * Also the logger name and the namespace of the keybind category identifier. The translation
     * key repeats the same text literally, so renaming this does not rename it.
     */
    public static final String MOD_ID = "brlw-anti-ghost-gap";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Whether the mod is currently enabled (toggle via keybind).
    public static boolean modEnabled = true;

    // Keybinding to toggle the mod on/off at runtime ("]" by default).
    private static class_304 toggleModKey;

    // --- Internal state ---

    // True while the player is using a golden apple.
    public static boolean eatingGap = false;

    // True once the current apple has at most 3 ticks of use time left.
    public static volatile boolean nearFinish = false;

    // Set when the server sends a slot or inventory update while we are near
    // the end of eating or waiting to re-press the use key.
    public static volatile boolean serverConfirmed = false;

    // True after an apple finished while the use key is still held; the use
    // key binding is kept released until it is pressed again.
    public static boolean awaitingRestart = false;

    // How many ticks we have already been waiting for a restart.
    public static int waitTicks = 0;

    // Safety cap: maximum ticks to wait before forcing a re-press
    public static final int MAX_WAIT_TICKS = 8;

    @Override
    public void onInitializeClient() {
        LOGGER.info("[AntiGhostGap] Initializing...");

        toggleModKey = registerToggleKey();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // toggleModKey is null when both registration paths failed. The handler then does
            // nothing, and modEnabled keeps its default of true for the whole session.
            if (client.field_1724 == null || toggleModKey == null) {
                return;
            }

            if (toggleModKey.method_1436()) {
                modEnabled = !modEnabled;
                // Clearing on every toggle stops a wait that was pending when the mod was disabled
                // from holding the use key released right after it is re-enabled.
                resetState();
                client.field_1724.method_7353(class_2561.method_43470(
                        "§7[§6AntiGhostGap§7] §f" + (modEnabled ? "§aEnabled" : "§cDisabled")), true
                );
            }
        });

        LOGGER.info("[AntiGhostGap] Loaded! Toggle: ]");
    }

    /**
     * Returns every eating and waiting field to its initial value. modEnabled is not touched, so
     * this can run from both the toggle and the input hook.
     */
    public static void resetState() {
        eatingGap = false;
        nearFinish = false;
        serverConfirmed = false;
        awaitingRestart = false;
        waitTicks = 0;
    }

    /**
     * Registers the "Toggle Mod" keybind. Newer versions take a
     * {@code KeyBinding.Category} object, older ones a String category; both are
     * resolved reflectively so a single jar works on either.
     */
    private static class_304 registerToggleKey() {
        final String translationKey = "key.brlw-anti-ghost-gap.toggle";

        // 1) Newer versions: category object created from an identifier.
        try {
            // Found by signature, as an installed game does not know the development names.
            Class<?> categoryClass = Arrays.stream(class_304.class.getConstructors())
                    .map(Constructor::getParameterTypes)
                    .filter(p -> p.length == 4 && p[3] != String.class).findFirst().orElseThrow()[3];
            Method create = Arrays.stream(categoryClass.getMethods())
                    .filter(m -> m.getReturnType() == categoryClass
                            && Arrays.equals(m.getParameterTypes(), new Class<?>[] {class_2960.class}))
                    .findFirst().orElseThrow();
            // Any missing class, method or constructor on this path throws and falls through to
            // the String-category path below.
            Object category = create.invoke(null,
                    class_2960.method_60655(MOD_ID, "category"));
            Constructor<class_304> ctor = class_304.class.getConstructor(
                    String.class, class_3675.class_307.class, int.class, categoryClass);
            class_304 kb = ctor.newInstance(translationKey, class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_RIGHT_BRACKET, category);
            return KeyBindingHelper.registerKeyBinding(kb);
        } catch (Throwable modernFailed) {
            // 2) Older versions: category is just a String.
            try {
                Constructor<class_304> ctor = class_304.class.getConstructor(
                        String.class, class_3675.class_307.class, int.class, String.class);
                class_304 kb = ctor.newInstance(translationKey, class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_RIGHT_BRACKET, "key.categories.misc");
                return KeyBindingHelper.registerKeyBinding(kb);
            } catch (Throwable legacyFailed) {
                LOGGER.error("[AntiGhostGap] Could not register toggle keybind on this version", legacyFailed);
                // Leaves the keybind unregistered. The tick handler checks for null before reading
                // it.
                return null;
            }
        }
    }

    /**
     * Returns true if the given stack is a golden apple or an enchanted golden apple.
     */
    public static boolean isGoldenApple(class_1799 stack) {
        // Empty stacks return false before any item comparison.
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return stack.method_31574(class_1802.field_8463)
            || stack.method_31574(class_1802.field_8367);
    }

    /**
     * Returns true if the player currently has a golden apple in either hand.
     */
    public static boolean isHoldingGap(class_746 player) {
        if (player == null) {
            return false;
        }
        // Both hands are checked, so an apple in the off hand still keeps a pending restart alive.
        return isGoldenApple(player.method_5998(class_1268.field_5808))
            || isGoldenApple(player.method_5998(class_1268.field_5810));
    }

    /**
     * Returns the physical state of the right mouse button from the GLFW window,
     * independent of the Minecraft key binding state (which we manipulate).
     */
    public static boolean isUseKeyPhysicallyHeld() {
        class_310 mc = class_310.method_1551();
        // With no client or window this returns false, and any pending restart is then dropped by
        // the input hook.
        if (mc != null && mc.method_22683() != null) {
            long handle = mc.method_22683().method_4490();
            // Reads the raw button rather than the key binding, because the binding is forced to
            // released while a restart is pending.
            return GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        }
        return false;
    }
}
