// Stand-in for Minecraft's item list: the golden apple and the enchanted golden apple.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8463 = new class_1792(true);
    public static final class_1792 field_8367 = new class_1792(true);
}
