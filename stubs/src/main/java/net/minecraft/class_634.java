// Stand-in for Minecraft's client network handler: applies the server's inventory packets to the player.
package net.minecraft;

public class class_634 {
    public void method_11109(class_2653 packet) {
        // The slot indexes the hands here, not Minecraft's screen-handler slots.
        class_310.method_1551().field_1724.hands[packet.slot()] = packet.stack();
        System.out.println("server slot update: slot " + packet.slot() + ", " + packet.stack().count() + " left");
    }

    public void method_11153(class_2649 packet) {
        System.arraycopy(packet.stacks(), 0, class_310.method_1551().field_1724.hands, 0, packet.stacks().length);
        System.out.println("server inventory update");
    }
}
