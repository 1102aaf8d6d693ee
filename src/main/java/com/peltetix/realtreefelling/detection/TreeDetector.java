/*
 * Finds the tree that a log belongs to on the server and captures it as a DetectedTree. detect
 * first walks down and sideways from the requested log to a stump with findStump, then flood-fills
 * connected logs upward from that stump. It rejects shapes that are too big, too short, too flat
 * or leafless, and finally gathers the leaves that belong to this tree rather than to its
 * neighbours. All limits come from TreeFellingConfig.INSTANCE; no state is kept between calls, and
 * every method only reads block states.
 */
package com.peltetix.realtreefelling.detection;

import com.peltetix.realtreefelling.config.TreeFellingConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeDetector {
    /**
     * Extra blocks added to the configured branch distance to get the horizontal radius of both
     * log searches and of the leaf padding.
     */
    private static final int BRANCH_TIP_EXTRA = 5;
    /**
     * Logs within this many blocks of the stump on X and Z count toward trunk rows, so a trunk may
     * lean up to 3 blocks and still pass the shape test.
     */
    private static final int LEANING_TRUNK_RADIUS = 3;
    /**
     * Hard ceiling on gathered leaves, whatever the configured tree size.
     */
    private static final int MAX_WORLD_LEAVES = 8192;

    private TreeDetector() {
    }

    public static Optional<DetectedTree> detect(ServerLevel level, BlockPos requestedBase) {
        var config = TreeFellingConfig.INSTANCE;
        // Only a log can start a detection; anything else returns empty without scanning.
        if (!level.getBlockState(requestedBase).is(BlockTags.LOGS)) {
            return Optional.empty();
        }

        var base = findStump(level, requestedBase.immutable(), config);
        // floodFillLogs stops one log past the limit, so a size above maximumTreeBlocks here means
        // the structure was too big, and the tree is rejected rather than cut short.
        var logs = floodFillLogs(level, base, config);
        if (logs.size() > config.maximumTreeBlocks) {
            return Optional.empty();
        }

        int highest = base.getY();
        // Distinct Y levels that hold a log near the stump column, used to tell a standing tree
        // from a wide, flat log structure.
        var trunkYLevels = new HashSet<Integer>();
        for (BlockPos position : logs) {
            highest = Math.max(highest, position.getY());
            if (Math.abs(position.getX() - base.getX()) <= LEANING_TRUNK_RADIUS
                    && Math.abs(position.getZ() - base.getZ()) <= LEANING_TRUNK_RADIUS) {
                trunkYLevels.add(position.getY());
            }
        }
        // Height counts both ends: a stump at Y 64 and a top log at Y 70 give 7.
        int height = highest - base.getY() + 1;
        // Scaled by 100 to avoid fractions: at least 45% of the rows must hold a log within
        // LEANING_TRUNK_RADIUS of the stump. For height 10, 450 is needed, so 5 trunk rows pass
        // and 4 fail.
        int requiredTrunkRowsScaled = Math.max(35, height * 45);
        int trunkRowsScaled = trunkYLevels.size() * 100;
        if (logs.size() < 2 || height < 2 || trunkRowsScaled < requiredTrunkRowsScaled) {
            return Optional.empty();
        }
        // A cheap check for any leaf in the 5x5x5 cube around a log, run before the costlier leaf
        // flood fill.
        if (config.requireLeavesForTreeDetection && !hasLeaves(level, logs)) {
            return Optional.empty();
        }

        // Positions are stored relative to the stump; logs come first, then leaves, each group in
        // HashSet order.
        var blocks = new ArrayList<DetectedTree.TreeBlockData>();
        for (BlockPos position : logs) {
            blocks.add(new DetectedTree.TreeBlockData(position.subtract(base), level.getBlockState(position)));
        }
        for (BlockPos position : connectedLeaves(level, logs, base, highest, config)) {
            blocks.add(new DetectedTree.TreeBlockData(position.subtract(base), level.getBlockState(position)));
        }
        return Optional.of(new DetectedTree(base, List.copyOf(blocks), height));
    }

    /**
     * Breadth-first walk that never rises above origin and stays within maximumTreeHeight below it
     * and inside the horizontal limit around it. It prefers the lowest grounded log in origin's
     * own column, then the lowest grounded log anywhere, then the lowest log reached at all, so a
     * floating trunk still gets a base.
     */
    private static BlockPos findStump(ServerLevel level, BlockPos origin, TreeFellingConfig config) {
        int maxDepth = config.maximumTreeHeight;
        int horizontalLimit = config.maximumBranchDistance + BRANCH_TIP_EXTRA;
        var visited = new HashSet<BlockPos>();
        var queue = new ArrayDeque<BlockPos>();
        visited.add(origin);
        queue.add(origin);

        BlockPos lowest = origin;
        // The origin counts as grounded from the start; the loop can only replace it with a lower
        // grounded log in the same column.
        BlockPos groundedOrigin = isGroundedLog(level, origin) ? origin : null;
        BlockPos groundedLowest = groundedOrigin;
        while (!queue.isEmpty()) {
            var current = queue.removeFirst();
            // Strict comparisons keep the first log found at a given height, which in
            // breadth-first order is one of the nearest to origin.
            if (current.getY() < lowest.getY()) {
                lowest = current;
            }
            if (isGroundedLog(level, current)) {
                if (groundedLowest == null || current.getY() < groundedLowest.getY()) {
                    groundedLowest = current;
                }
                if (current.getX() == origin.getX() && current.getZ() == origin.getZ()
                        && (groundedOrigin == null || current.getY() < groundedOrigin.getY())) {
                    groundedOrigin = current;
                }
            }

            offerStumpStep(level, current, Direction.DOWN, origin, maxDepth, horizontalLimit, visited, queue);
            offerStumpStep(level, current, Direction.NORTH, origin, maxDepth, horizontalLimit, visited, queue);
            offerStumpStep(level, current, Direction.SOUTH, origin, maxDepth, horizontalLimit, visited, queue);
            offerStumpStep(level, current, Direction.WEST, origin, maxDepth, horizontalLimit, visited, queue);
            offerStumpStep(level, current, Direction.EAST, origin, maxDepth, horizontalLimit, visited, queue);
            // Also follow diagonal steps one block down.
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    if (x != 0 || z != 0) {
                        offerStumpCandidate(level, current.offset(x, -1, z), origin, maxDepth, horizontalLimit, visited, queue);
                    }
                }
            }
        }
        if (groundedOrigin != null) {
            return groundedOrigin;
        }
        return groundedLowest != null ? groundedLowest : lowest;
    }

    private static void offerStumpStep(ServerLevel level, BlockPos current, Direction direction,
                                       BlockPos origin, int maxDepth, int horizontalLimit,
                                       Set<BlockPos> visited, ArrayDeque<BlockPos> queue) {
        offerStumpCandidate(level, current.relative(direction), origin, maxDepth, horizontalLimit, visited, queue);
    }

    /**
     * Rejects anything above origin, deeper than maxDepth, outside the horizontal square or not a
     * log; the visited set keeps each log from being queued twice.
     */
    private static void offerStumpCandidate(ServerLevel level, BlockPos next, BlockPos origin,
                                            int maxDepth, int horizontalLimit, Set<BlockPos> visited,
                                            ArrayDeque<BlockPos> queue) {
        if (next.getY() > origin.getY() || next.getY() < origin.getY() - maxDepth
                || Math.abs(next.getX() - origin.getX()) > horizontalLimit
                || Math.abs(next.getZ() - origin.getZ()) > horizontalLimit
                || !level.getBlockState(next).is(BlockTags.LOGS)) {
            return;
        }
        BlockPos immutable = next.immutable();
        if (visited.add(immutable)) {
            queue.addLast(immutable);
        }
    }

    /**
     * Breadth-first over all 26 neighbours, bounded below by the stump's Y, above by
     * maximumTreeHeight over it, and sideways by the branch limit.
     */
    private static Set<BlockPos> floodFillLogs(ServerLevel level, BlockPos base, TreeFellingConfig config) {
        var result = new HashSet<BlockPos>();
        var queue = new ArrayDeque<BlockPos>();
        result.add(base);
        queue.add(base);
        int horizontalLimit = config.maximumBranchDistance + BRANCH_TIP_EXTRA;
        int maxY = base.getY() + config.maximumTreeHeight;

        while (!queue.isEmpty() && result.size() <= config.maximumTreeBlocks) {
            var current = queue.removeFirst();
            forEachNeighbor26(current, candidate -> {
                // Checked per candidate as well as per dequeued log, so the set grows to at most
                // one past the limit.
                if (result.size() > config.maximumTreeBlocks) {
                    return;
                }
                if (candidate.getY() < base.getY() || candidate.getY() > maxY
                        || Math.abs(candidate.getX() - base.getX()) > horizontalLimit
                        || Math.abs(candidate.getZ() - base.getZ()) > horizontalLimit
                        || result.contains(candidate)
                        || !level.getBlockState(candidate).is(BlockTags.LOGS)) {
                    return;
                }
                var immutable = candidate.immutable();
                result.add(immutable);
                queue.addLast(immutable);
            });
        }
        return result;
    }

    /**
     * Grounded means the block below is neither log nor leaves and has a sturdy top face, so it is
     * real ground rather than another part of a tree.
     */
    private static boolean isGroundedLog(ServerLevel level, BlockPos position) {
        var below = position.below();
        var state = level.getBlockState(below);
        return !state.is(BlockTags.LOGS)
                && !state.is(BlockTags.LEAVES)
                && state.isFaceSturdy(level, below, Direction.UP);
    }

    /**
     * Offsets run x, then y, then z from -1 to 1, skipping the centre, giving 26 calls per
     * position.
     */
    public static void forEachNeighbor26(BlockPos position, Consumer<BlockPos> consumer) {
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x != 0 || y != 0 || z != 0) {
                        consumer.accept(position.offset(x, y, z));
                    }
                }
            }
        }
    }

    /**
     * Returns on the first leaf found in the 5x5x5 cube around any log; it returns false only
     * after every log's cube has been scanned.
     */
    private static boolean hasLeaves(ServerLevel level, Set<BlockPos> logs) {
        for (BlockPos log : logs) {
            for (BlockPos position : BlockPos.betweenClosed(log.offset(-2, -2, -2), log.offset(2, 2, 2))) {
                if (level.getBlockState(position).is(BlockTags.LEAVES)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seeds are leaves touching a log; a 26-neighbour flood fill then spreads through leaves
     * inside a box around the logs. Leaves of another species, or leaves nearer to another tree's
     * trunk, are left out, so neighbouring crowns are not taken along.
     */
    private static Set<BlockPos> connectedLeaves(ServerLevel level, Set<BlockPos> logs, BlockPos base,
                                                 int highest, TreeFellingConfig config) {
        // The branch limit clamped to 8..14: a branch distance of 4 gives 9, and 20 gives 14.
        int padding = Math.max(8, Math.min(14, config.maximumBranchDistance + BRANCH_TIP_EXTRA));
        int minX = logs.stream().mapToInt(Vec3i::getX).min().orElse(base.getX()) - padding;
        int maxX = logs.stream().mapToInt(Vec3i::getX).max().orElse(base.getX()) + padding;
        int minZ = logs.stream().mapToInt(Vec3i::getZ).min().orElse(base.getZ()) - padding;
        int maxZ = logs.stream().mapToInt(Vec3i::getZ).max().orElse(base.getZ()) + padding;
        // The box never reaches below the stump but extends padding above the top log to cover the
        // crown.
        int minY = base.getY();
        int maxY = highest + padding;
        // Scales with the tree limit within 2048..8192: 100 blocks give 2400, while 400 blocks
        // give 9600, which is capped at 8192.
        int maximumLeaves = Math.min(MAX_WORLD_LEAVES, Math.max(2048, config.maximumTreeBlocks * 24));
        // Leaf species touching the logs; when this is empty, addLeaf accepts any leaf type.
        var treeLeafTypes = leafTypesAttachedToLogs(level, logs);
        var nearbyForeignTrunks = nearbyForeignTrunks(level, logs, minX, maxX, minY, maxY, minZ, maxZ, padding);

        var result = new HashSet<BlockPos>();
        var queue = new ArrayDeque<BlockPos>();
        for (BlockPos log : logs) {
            for (BlockPos position : BlockPos.betweenClosed(log.offset(-1, -1, -1), log.offset(1, 1, 1))) {
                // break leaves only the inner loop, but every later inner loop breaks at once, so
                // seeding stops at the cap.
                if (result.size() >= maximumLeaves) {
                    break;
                }
                addLeaf(level, position, minX, maxX, minY, maxY, minZ, maxZ,
                        treeLeafTypes, logs, nearbyForeignTrunks, result, queue);
            }
        }

        // The cap is tested per dequeued leaf, so the last one can still add up to 26 neighbours
        // and the result may end slightly above maximumLeaves.
        while (!queue.isEmpty() && result.size() < maximumLeaves) {
            var current = queue.removeFirst();
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) {
                            continue;
                        }
                        addLeaf(level, current.offset(x, y, z), minX, maxX, minY, maxY, minZ, maxZ,
                                treeLeafTypes, logs, nearbyForeignTrunks, result, queue);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same 3x3x3 cube around each log that connectedLeaves uses for seeds.
     */
    private static Set<Block> leafTypesAttachedToLogs(ServerLevel level, Set<BlockPos> logs) {
        var leafTypes = new HashSet<Block>();
        for (BlockPos log : logs) {
            for (BlockPos position : BlockPos.betweenClosed(log.offset(-1, -1, -1), log.offset(1, 1, 1))) {
                var state = level.getBlockState(position);
                if (state.is(BlockTags.LEAVES)) {
                    leafTypes.add(state.getBlock());
                }
            }
        }
        return leafTypes;
    }

    /**
     * Scans a box that is another padding wider on X and Z and padding lower on Y than the leaf
     * box, so trunks just outside it still claim leaves near its edge. Logs of this tree never
     * count.
     */
    private static Set<BlockPos> nearbyForeignTrunks(ServerLevel level, Set<BlockPos> treeLogs,
                                                     int minX, int maxX, int minY, int maxY,
                                                     int minZ, int maxZ, int padding) {
        var foreignTrunks = new HashSet<BlockPos>();
        for (BlockPos position : BlockPos.betweenClosed(minX - padding, minY - padding, minZ - padding,
                maxX + padding, maxY, maxZ + padding)) {
            if (treeLogs.contains(position) || !level.getBlockState(position).is(BlockTags.LOGS)) {
                continue;
            }
            // Only logs with another log directly above or below count as trunks.
            if (level.getBlockState(position.above()).is(BlockTags.LOGS)
                    || level.getBlockState(position.below()).is(BlockTags.LOGS)) {
                foreignTrunks.add(position.immutable());
            }
        }
        return foreignTrunks;
    }

    /**
     * Accepts a position only if it lies in the box, is a leaf, matches this tree's species when
     * any were found, and is at least as close to this tree's logs as to any foreign trunk.
     * result.add rejects duplicates, so each leaf is queued once.
     */
    private static void addLeaf(ServerLevel level, BlockPos position, int minX, int maxX, int minY,
                                int maxY, int minZ, int maxZ, Set<Block> treeLeafTypes,
                                Set<BlockPos> logs, Set<BlockPos> nearbyForeignTrunks,
                                Set<BlockPos> result, ArrayDeque<BlockPos> queue) {
        if (position.getX() < minX || position.getX() > maxX
                || position.getY() < minY || position.getY() > maxY
                || position.getZ() < minZ || position.getZ() > maxZ) {
            return;
        }
        var state = level.getBlockState(position);
        if (!state.is(BlockTags.LEAVES)) {
            return;
        }
        if (!treeLeafTypes.isEmpty() && !treeLeafTypes.contains(state.getBlock())) {
            return;
        }
        // Skip leaves that are closer to another tree's trunk than to this tree's logs.
        if (nearestDistanceSquared(position, logs) > nearestDistanceSquared(position, nearbyForeignTrunks)) {
            return;
        }
        var immutable = position.immutable();
        if (result.add(immutable)) {
            queue.addLast(immutable);
        }
    }

    /**
     * Squared Euclidean distance to the nearest source, with Integer.MAX_VALUE meaning there is no
     * source; coordinates stay within the search boxes, so the sums stay small.
     */
    private static int nearestDistanceSquared(BlockPos position, Set<BlockPos> sources) {
        if (sources.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        int nearest = Integer.MAX_VALUE;
        for (BlockPos source : sources) {
            int dx = position.getX() - source.getX();
            int dy = position.getY() - source.getY();
            int dz = position.getZ() - source.getZ();
            nearest = Math.min(nearest, dx * dx + dy * dy + dz * dz);
        }
        return nearest;
    }
}
