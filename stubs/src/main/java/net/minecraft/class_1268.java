// Stand-in for Minecraft's hand: main and off.
package net.minecraft;

public enum class_1268 {
    field_5808, field_5810;

    /**
     * Minecraft's Hand keeps the default enum name.
     */
    @Override
    public String toString() {
        return this == field_5808 ? "main hand" : "off hand";
    }
}
