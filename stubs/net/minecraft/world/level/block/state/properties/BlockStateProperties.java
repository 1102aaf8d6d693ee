// Stand-in for Minecraft's BlockStateProperties: the properties the mod reads and sets.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction.Axis> AXIS = Property.enumeration("axis", Direction.Axis.class);
    public static final Property<Integer> DISTANCE = Property.integer("distance");
    public static final Property<Boolean> PERSISTENT = Property.bool("persistent");

    private BlockStateProperties() {
    }
}
