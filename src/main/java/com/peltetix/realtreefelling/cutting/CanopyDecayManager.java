/*
 * Delays the removal of individual leaf blocks by a number of server ticks, keeping a separate
 * pending list for each level. schedule() adds entries from any thread, and tick(level), called
 * once per tick for that level, counts them down and breaks the ones that are due. Each list is
 * guarded by its own monitor, and due blocks are broken only after that lock is released.
 * decayingState() gives a leaf state with the properties set that vanilla leaf decay acts on.
 */
package com.peltetix.realtreefelling.cutting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class CanopyDecayManager {
    private static final Map<ServerLevel, List<PendingLeaf>> PENDING = new ConcurrentHashMap<>();

    private CanopyDecayManager() {
    }

    /**
     * The delay is clamped to at least 1, so a delay of 0 or below still waits for one tick()
     * call. The position is stored as an immutable copy, which keeps it fixed if the caller passes
     * a mutable cursor.
     */
    public static void schedule(ServerLevel level, BlockPos pos, int delayTicks) {
        PENDING.compute(level, (ignored, mapped) -> {
            List<PendingLeaf> list = mapped == null ? new ArrayList<>() : mapped;
            synchronized (list) {
                list.add(new PendingLeaf(pos.immutable(), Math.max(1, delayTicks)));
            }
            return list;
        });
    }

    public static void tick(ServerLevel level) {
        List<PendingLeaf> list = PENDING.get(level);
        if (list == null || list.isEmpty()) {
            return;
        }
        List<BlockPos> ready = new ArrayList<>();
        synchronized (list) {
            Iterator<PendingLeaf> it = list.iterator();
            while (it.hasNext()) {
                PendingLeaf pending = it.next();
                // Counts down on every call. For example, a delay of 3 gives 2, then 1, then 0, so
                // the leaf becomes due on the third tick().
                pending.ticksLeft--;
                if (pending.ticksLeft > 0) {
                    continue;
                }
                it.remove();
                ready.add(pending.pos);
            }
        }
        // Drops the empty list, removing it only if it is still the mapped value, so the map
        // does not keep idle levels. The check runs under the map's lock for this level, as
        // schedule() adds under it, so no leaf goes into a list that is no longer mapped.
        PENDING.computeIfPresent(level, (ignored, mapped) -> mapped == list && list.isEmpty() ? null : mapped);
        // The leaves are broken outside the list lock, so block updates that schedule more leaves
        // do not run while this level's list is held.
        for (BlockPos pos : ready) {
            decayLeaf(level, pos);
        }
    }

    /**
     * A due position is skipped if its chunk is no longer loaded or if the block there is no
     * longer a leaf, for example because it was broken in the meantime.
     */
    private static void decayLeaf(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.is(BlockTags.LEAVES)) {
            return;
        }
        // The drops are computed from the state before the block is removed, which is why this
        // comes before removeBlock.
        Block.dropResources(state, level, pos);
        level.removeBlock(pos, false);
    }

    /**
     * Returns a non-persistent leaf state at distance 7, which vanilla random ticks decay on their
     * own. Each property is set only if the block has it, so leaf blocks without these properties
     * come back unchanged.
     */
    public static BlockState decayingState(BlockState leaf) {
        BlockState state = leaf;
        if (state.hasProperty(LeavesBlock.PERSISTENT)) {
            state = state.setValue(LeavesBlock.PERSISTENT, false);
        }
        if (state.hasProperty(LeavesBlock.DISTANCE)) {
            state = state.setValue(LeavesBlock.DISTANCE, 7);
        }
        return state;
    }

    private static final class PendingLeaf {
        private final BlockPos pos;
        private int ticksLeft;

        private PendingLeaf(BlockPos pos, int ticksLeft) {
            this.pos = pos;
            this.ticksLeft = ticksLeft;
        }
    }
}
