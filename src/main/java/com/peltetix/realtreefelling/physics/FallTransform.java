/*
 * Maps a block's position relative to a tree's anchor to the spot where it lands when the tree
 * falls in a horizontal direction. It also gives a renderer yaw for each direction.
 */
package com.peltetix.realtreefelling.physics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class FallTransform {
    private FallTransform() {
    }

    // Lays the relative height out along the fall direction, keeps the sideways offset,
    // and never lifts the result above the anchor.
    public static BlockPos landedPosition(BlockPos anchor, BlockPos relativePosition, Direction direction) {
        int directionX = direction.getStepX();
        int directionZ = direction.getStepZ();
        int fallDistance = relativePosition.getY();

        // Worked example for EAST (stepX 1, stepZ 0) with relative position (2, 5, 3): alongX is 0
        // and alongZ is 3, so the block lands at anchor + (5, 0, 3). Height becomes distance east,
        // the Z offset is kept, and the X offset is dropped.
        int alongX = directionX == 0 ? relativePosition.getX() : 0;
        int alongZ = directionZ == 0 ? relativePosition.getZ() : 0;
        // Blocks below the anchor keep their negative height, and every higher block lands at the
        // anchor's level.
        int impactHeight = Math.min(relativePosition.getY(), 0);

        return anchor.offset(
                directionX * fallDistance + alongX,
                impactHeight,
                directionZ * fallDistance + alongZ
        );
    }

    public static float rendererYaw(Direction direction) {
        return switch (direction) {
            case NORTH -> -90.0F;
            case SOUTH -> 90.0F;
            case WEST -> 0.0F;
            case EAST -> 180.0F;
            // Vertical directions fall back to the same yaw as WEST.
            case DOWN, UP -> 0.0F;
        };
    }
}
