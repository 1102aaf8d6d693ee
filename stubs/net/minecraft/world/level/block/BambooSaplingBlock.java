// Stand-in for Minecraft's BambooSaplingBlock: here a sapling that, like the others, stands only on dirt.
package net.minecraft.world.level.block;

public class BambooSaplingBlock extends SaplingBlock {
}
