// Stand-in for Minecraft's HitResult: what a look ray reached; a plain one reached nothing.
package net.minecraft.world.phys;

public class HitResult {
}
