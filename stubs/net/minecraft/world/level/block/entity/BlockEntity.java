// Stand-in for Minecraft's BlockEntity; the host's blocks hold none.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
