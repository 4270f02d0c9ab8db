// Stand-in for Minecraft's slot update packet: a hand slot and its new stack.
package net.minecraft;

public record class_2653(int slot, class_1799 stack) {}
