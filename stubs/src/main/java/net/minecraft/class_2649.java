// Stand-in for Minecraft's full inventory packet: the stacks of both hand slots.
package net.minecraft;

public record class_2649(class_1799[] stacks) {}
