/*
 * Runs the stubbed game client in the same process, one tick at a time, while java.awt.Robot
 * presses the right mouse button and the bracket key. The tests check on which tick each golden
 * apple starts and ends. until() is the only thing that advances time: it pauses briefly, runs one
 * client tick and returns the tick number, so subtracting two of its results gives a restart gap.
 * reset() runs before every test and clears the state the previous test left behind. Printed lines
 * are captured in OUT so the tests can search them for overlay messages.
 */
package com.melredor.antighostgap;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Robot;
import java.awt.event.*;
import java.io.*;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.*;
import org.junit.jupiter.api.*;
import org.lwjgl.glfw.GLFW;

/** Drives the stand-in game by ticks, with the pointer and keyboard on the X display. */
class AntiGhostGapTest {
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static class_310 client;
    static Robot robot;

    @BeforeAll
    static void start() throws Exception {
        System.setOut(new PrintStream(OUT, true));
        client = new class_310();
        robot = new Robot();
        robot.mouseMove(50, 50);
    }

    @BeforeEach
    void reset() {
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        int from = client.tick;
        // Waits at least 25 ticks, which is longer than the largest server delay used here (20)
        // and the use cooldown (4), so queued slot updates are delivered before the next test
        // begins.
        until(() -> client.tick > from + 25 && !AntiGhostGapClient.isUseKeyPhysicallyHeld());
        AntiGhostGapClient.modEnabled = true;
        client.server.delay = 3;
        hands(new class_1799(class_1802.field_8463, 10), new class_1799(null, 0));
    }

    static int until(BooleanSupplier condition) {
        // The 5 ms pause gives Robot's events time to reach the window before tick() polls them;
        // at most 300 ticks are tried.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            robot.delay(5);
            client.tick();
        }
        assertTrue(condition.getAsBoolean(), "not reached in 300 ticks");
        // The condition is checked before each tick, so this is the tick in which it first became
        // true.
        return client.tick;
    }

    static void hands(class_1799 main, class_1799 off) {
        client.handler.method_11153(new class_2649(new class_1799[] {main, off}));
    }

    static boolean eating() {
        return client.field_1724.method_6115();
    }

    /** Holds the right button through one apple; returns the ticks from its end to the next start. */
    static int restartGap() {
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        until(AntiGhostGapTest::eating);
        int end = until(() -> !eating());
        return until(AntiGhostGapTest::eating) - end;
    }

    static void pressBracket() {
        robot.keyPress(KeyEvent.VK_CLOSE_BRACKET);
        robot.keyRelease(KeyEvent.VK_CLOSE_BRACKET);
        // No tick runs here; class_304 keeps the press as a count until it is read, so a press and
        // release between two polls is still seen.
        robot.delay(300);
    }

    @Test
    void gameLoadsTheModWithItsToggleKeyAndMixins() {
        assertTrue(KeyBindingHelper.KEYS.stream().anyMatch(key -> key.code == GLFW.GLFW_KEY_RIGHT_BRACKET));
        // Mixin merges handler methods into their target classes under names that contain the
        // handler's name, so finding those names shows the mixins were applied.
        assertTrue(Arrays.stream(class_310.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("antiGhostGap")));
        assertTrue(Arrays.stream(class_634.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("onSlotUpdate")));
    }

    @Test
    void bracketTogglesTheModAndClearsAPendingWait() {
        client.server.delay = 20;
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        until(() -> AntiGhostGapClient.awaitingRestart);
        pressBracket();
        until(() -> !AntiGhostGapClient.modEnabled);
        assertFalse(AntiGhostGapClient.awaitingRestart);
        assertFalse(eating());
        assertTrue(OUT.toString().contains("overlay: [AntiGhostGap] Disabled"));
        pressBracket();
        until(() -> AntiGhostGapClient.modEnabled);
        assertTrue(OUT.toString().contains("overlay: [AntiGhostGap] Enabled"));
    }

    @Test
    void nextAppleStartsOnTheTickTheServerUpdateArrives() {
        // With delay 3 the apple ends on tick T, the server answers on T+3, and the next apple
        // starts on that same tick.
        assertEquals(3, restartGap());
    }

    @Test
    void withoutAConfirmationInTimeTheRepressComesOnTheEighthWaitingTick() {
        client.server.delay = 20;
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        until(() -> eating() && client.field_1724.method_6014() == 10);
        // Slot 0 is the main hand. This update arrives ten ticks before the apple ends, yet the
        // gap still equals the timeout, so an update received while eating does not count as the
        // confirmation.
        client.handler.method_11109(new class_2653(0, client.field_1724.method_5998(class_1268.field_5808)));
        int end = until(() -> !eating());
        assertEquals(AntiGhostGapClient.MAX_WAIT_TICKS, until(AntiGhostGapTest::eating) - end);
    }

    @Test
    void aFullInventorySyncConfirmsAsASlotUpdateDoes() {
        client.server.delay = 20;
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        until(AntiGhostGapTest::eating);
        int end = until(() -> !eating());
        hands(client.field_1724.method_5998(class_1268.field_5808), new class_1799(null, 0));
        // The sync is applied between ticks, so the apple restarts on the very next tick, well
        // before the server's 20-tick reply.
        assertEquals(1, until(AntiGhostGapTest::eating) - end);
    }

    @Test
    void releasingTheButtonOrEatingTheLastAppleEndsTheWaitWithoutARepress() {
        client.server.delay = 20;
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        until(() -> AntiGhostGapClient.awaitingRestart);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        until(() -> !AntiGhostGapClient.awaitingRestart);
        assertFalse(eating());

        reset();
        hands(new class_1799(class_1802.field_8463, 1), new class_1799(null, 0));
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        until(AntiGhostGapTest::eating);
        until(() -> !eating());
        client.tick();
        assertFalse(AntiGhostGapClient.awaitingRestart);
    }

    @Test
    void onlyGoldenApplesInEitherHandAreWaitedFor() {
        hands(new class_1799(null, 0), new class_1799(class_1802.field_8367, 5));
        assertEquals(3, restartGap());
        reset();
        // Records with the same flag are equal by equals(), so this item equals the apple
        // constants but is not the same object as either; the gap of 1 shows it is not waited for.
        hands(new class_1799(new class_1792(true), 5), new class_1799(null, 0));
        assertEquals(1, restartGap());
    }

    @Test
    void withTheModOffTheNextAppleStartsOnTheTickAfterTheLastEnded() {
        AntiGhostGapClient.modEnabled = false;
        assertEquals(1, restartGap());
    }
}
