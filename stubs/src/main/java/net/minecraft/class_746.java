// Stand-in for Minecraft's client player: the stacks in both hands and eating from them.
package net.minecraft;

import net.minecraft.server.Server;

public class class_746 {
    /** Indexed by class_1268's ordinal, as the server's slot updates are. */
    public final class_1799[] hands;
    private class_1268 usedHand;
    private int useTicksLeft;

    public class_746(int apples) {
        hands = new class_1799[] {new class_1799(class_1802.field_8463, apples), new class_1799(null, 0)};
    }

    public boolean method_6115() {
        return usedHand != null;
    }

    public class_1799 method_6030() {
        return usedHand == null ? null : method_5998(usedHand);
    }

    public int method_6014() {
        return useTicksLeft;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hands[hand.ordinal()];
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // Printed here instead of being shown in chat or above the hotbar, as Minecraft does.
        System.out.println((overlay ? "overlay: " : "chat: ") + message.text().replaceAll("§.", ""));
    }

    void startUsing(class_1268 hand) {
        usedHand = hand;
        useTicksLeft = 32;
        System.out.println("apple started in " + hand + ", " + method_5998(hand).count() + " left");
    }

    void stopUsing() {
        usedHand = null;
    }

    void tick(Server server) {
        if (usedHand != null && --useTicksLeft == 0) {
            class_1799 stack = method_5998(usedHand);
            class_1799 left = new class_1799(stack.item(), stack.count() - 1);
            hands[usedHand.ordinal()] = left;
            System.out.println("apple finished in " + usedHand + ", " + left.count() + " left");
            // Minecraft's client does not report eaten items; the server times the use itself.
            server.eaten(usedHand.ordinal(), left);
            usedHand = null;
        }
    }
}
