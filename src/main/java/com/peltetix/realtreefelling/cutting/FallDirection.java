/*
 * Limits a fall to the four horizontal directions and maps vanilla Direction values onto them,
 * with every value other than NORTH, SOUTH and EAST, including UP and DOWN, becoming WEST.
 */
package com.peltetix.realtreefelling.cutting;

import net.minecraft.core.Direction;

public enum FallDirection {
    NORTH(Direction.NORTH),
    SOUTH(Direction.SOUTH),
    EAST(Direction.EAST),
    WEST(Direction.WEST);

    private final Direction direction;

    FallDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction direction() {
        return direction;
    }

    public static FallDirection from(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            default -> WEST;
        };
    }
}
