// Stand-in for Minecraft's game client: a GLFW window, its key and mouse input, and the client tick.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.Loader;
import net.minecraft.server.Server;
import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static class_310 instance;
    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public final class_634 handler = new class_634();
    public final Server server = new Server();
    public int tick;
    private int useCooldown;
    private final class_1041 window;

    public class_310() throws ReflectiveOperationException {
        instance = this;
        GLFW.glfwInit();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        long handle = GLFW.glfwCreateWindow(320, 240, "Minecraft", 0, 0);
        window = new class_1041(handle);
        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> {
            for (class_304 binding : KeyBindingHelper.KEYS) {
                if (binding.code == key && action != GLFW.GLFW_REPEAT) {
                    binding.onKey(action == GLFW.GLFW_PRESS);
                }
            }
        });
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> {
            if (button == field_1690.field_1904.code) {
                field_1690.field_1904.onKey(action == GLFW.GLFW_PRESS);
            }
        });
        field_1724 = new class_746(Integer.getInteger("apples", 64));
        Loader.startClient();
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Ticks 20 times a second until the window is closed. */
    public void run() throws InterruptedException {
        // Minecraft's loop also renders frames and runs as many ticks as elapsed time requires,
        // rather than sleeping a fixed 50 ms.
        while (!GLFW.glfwWindowShouldClose(window.method_4490())) {
            tick();
            Thread.sleep(50);
        }
    }

    public void tick() {
        tick++;
        GLFW.glfwPollEvents();
        // Server packets are handled at this fixed point in the tick; Minecraft queues them as
        // tasks on the client thread.
        server.tick(handler);
        if (useCooldown > 0) {
            useCooldown--;
        }
        method_1508();
        field_1724.tick(server);
        ClientTickEvents.END_CLIENT_TICK.forEach(listener -> listener.accept(this));
    }

    private void method_1508() {
        if (field_1724.method_6115() && !field_1690.field_1904.pressed) {
            field_1724.stopUsing();
        }
        if (field_1690.field_1904.pressed && !field_1724.method_6115() && useCooldown == 0) {
            method_1583();
        }
    }

    private void method_1583() {
        useCooldown = 4;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = field_1724.method_5998(hand);
            if (!stack.method_7960() && stack.item().food()) {
                field_1724.startUsing(hand);
                return;
            }
        }
    }
}
