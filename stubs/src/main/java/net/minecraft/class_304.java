// Stand-in for Minecraft's key binding: pressed state and a count of presses not yet read.
package net.minecraft;

public class class_304 {
    public final int code;
    boolean pressed;
    private int presses;

    /**
     * Only the code is kept; Minecraft also stores the other arguments.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    void onKey(boolean down) {
        presses += down ? 1 : 0;
        pressed = down;
    }
}
