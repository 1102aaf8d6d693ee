// Stand-in for Minecraft's LeavesBlock: leaves with a distance and a persistent flag.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class LeavesBlock extends Block {
    public static final Property<Integer> DISTANCE = BlockStateProperties.DISTANCE;
    public static final Property<Boolean> PERSISTENT = BlockStateProperties.PERSISTENT;

    public LeavesBlock() {
        super(Shape.SOLID, BlockTags.LEAVES);
        // There is no waterlogged property here, though Minecraft's leaves have one.
        withDefault(DISTANCE, 7).withDefault(PERSISTENT, false);
    }
}
