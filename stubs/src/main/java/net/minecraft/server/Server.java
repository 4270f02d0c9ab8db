// Stand-in for a game server: answers each eaten apple with a slot update after a delay in ticks.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Map;
import net.minecraft.class_1799;
import net.minecraft.class_2653;
import net.minecraft.class_634;

public class Server {
    public int delay = Integer.getInteger("delay", 3);
    private final ArrayDeque<Map.Entry<Integer, class_2653>> queue = new ArrayDeque<>();
    private int tick;

    public void eaten(int slot, class_1799 stack) {
        queue.add(Map.entry(tick + delay, new class_2653(slot, stack)));
    }

    public void tick(class_634 handler) {
        tick++;
        while (!queue.isEmpty() && queue.peek().getKey() <= tick) {
            handler.method_11109(queue.poll().getValue());
        }
    }
}
