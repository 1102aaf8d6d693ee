/*
 * Holds one detected tree: its stump position, every log and leaf as a stump-relative offset with
 * its block state, and its height.
 */
package com.peltetix.realtreefelling.detection;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record DetectedTree(BlockPos base, List<TreeBlockData> blocks, int height) {
    /**
     * Counts logs and leaves alike.
     */
    public int mass() {
        return blocks.size();
    }

    public record TreeBlockData(BlockPos relative, BlockState state) {}
}
