/*
 * Turns a player's log break into a tree fall. It checks the config, the sneak bypass, tracked
 * fallen logs, the axe rule and tree detection in that order. startFall() removes every detected
 * block except the stump, clears leftover logs, leaves and hanging plants nearby, then spawns a
 * FallingTreeEntity with a block list capped for display. cancel(), forceFall() and
 * forceFallInDirection() reach the same fall logic without the player checks. Every world change
 * here goes through setBlock with UPDATE_ALL.
 */
package com.peltetix.realtreefelling.cutting;

import com.peltetix.realtreefelling.RealTreeFellingMod;
import com.peltetix.realtreefelling.config.TreeFellingConfig;
import com.peltetix.realtreefelling.detection.DetectedTree;
import com.peltetix.realtreefelling.detection.TreeDetector;
import com.peltetix.realtreefelling.entity.FallingTreeEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class TreeCutManager {
    /**
     * The cap on how many blocks the falling entity carries. Only the entity's block list is
     * capped; every detected block is still removed from the world.
     */
    private static final int MAX_ENTITY_VISUAL_BLOCKS = 5500;

    private TreeCutManager() {
    }

    /**
     * A true result means the attempt was taken over here, whether it led to a fall or only to a
     * hint. False hands it back for normal breaking.
     */
    public static boolean onLogBreakAttempt(ServerLevel level, ServerPlayer player, BlockPos hit) {
        TreeFellingConfig config = TreeFellingConfig.INSTANCE;
        if (!config.enableRealisticFelling || !level.getBlockState(hit).is(BlockTags.LOGS)) {
            return false;
        }
        // Sneaking bypasses felling only when the config allows it; otherwise a sneaking player
        // fells the tree like anyone else.
        if (player.isShiftKeyDown() && config.allowSneakVanillaBreaking) {
            return false;
        }
        ItemStack tool = player.getMainHandItem();
        // Runs before the axe rule, so tracked fallen logs apply their own axe requirement even
        // when requireAxe is off.
        if (FallenLogManager.onBreakAttempt(level, player, hit, tool)) {
            return true;
        }
        if (config.requireAxe && !tool.is(ItemTags.AXES)) {
            hint(player, "message.peterwolfs_realistic_tree_felling.require_axe");
            return true;
        }
        // The axe only plays the cut sound and loses durability once a tree has been found; a
        // failed detection costs nothing.
        Optional<DetectedTree> detected = TreeDetector.detect(level, hit);
        if (detected.isEmpty()) {
            hint(player, "message.peterwolfs_realistic_tree_felling.invalid_tree");
            return true;
        }
        cutSound(level, hit);
        damageAxe(player, tool);
        // The tree falls the way the player faces, away from the player.
        startFall(level, player, detected.get(), FallDirection.from(player.getDirection()));
        return true;
    }

    /**
     * Cancels the fall of the tree whose stump is at pos: its blocks stand again where they stood.
     */
    public static void cancel(ServerLevel level, BlockPos pos) {
        // Acts on every living falling tree whose bounding box meets the one-block box at pos.
        for (FallingTreeEntity tree : level.getEntitiesOfClass(FallingTreeEntity.class, new AABB(pos), Entity::isAlive)) {
            tree.cancelFall(level);
        }
    }

    /**
     * Skips the sneak, axe and config checks, plays no cut sound and does not damage a tool.
     */
    public static boolean forceFall(ServerLevel level, ServerPlayer player, BlockPos pos) {
        Optional<DetectedTree> tree = TreeDetector.detect(level, pos);
        if (tree.isEmpty()) {
            return false;
        }
        startFall(level, player, tree.get(), FallDirection.from(player.getDirection()));
        return true;
    }

    /**
     * Passes a null player, so startFall sends no hint.
     */
    public static boolean forceFallInDirection(ServerLevel level, BlockPos pos, Direction direction) {
        Optional<DetectedTree> tree = TreeDetector.detect(level, pos);
        if (tree.isEmpty()) {
            return false;
        }
        startFall(level, null, tree.get(), FallDirection.from(direction));
        return true;
    }

    public static void startFallWithDirection(ServerLevel level, ServerPlayer player, DetectedTree tree, Direction direction) {
        startFall(level, player, tree, FallDirection.from(direction));
    }

    private static void startFall(ServerLevel level, ServerPlayer player, DetectedTree tree, FallDirection direction) {
        // Use the full detected cluster (minus the stump) as the falling entity, then remove those blocks from the world.
        List<DetectedTree.TreeBlockData> fallingBlocks = tree.blocks().stream()
                .filter(candidate -> !candidate.relative().equals(BlockPos.ZERO))
                .toList();
        // Records every position cleared so far. The cleanup steps below add to it, and later
        // steps use it to skip positions and to find hanging plants that lost their support.
        Set<BlockPos> cleared = new HashSet<>();
        for (DetectedTree.TreeBlockData block : fallingBlocks) {
            BlockPos worldPos = tree.base().offset(block.relative());
            level.setBlock(worldPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            cleared.add(worldPos.immutable());
        }
        // Receives the full block list, not the capped one, so cleanup is based on everything that
        // was removed.
        clearFloatingRemnants(level, tree, fallingBlocks, cleared);
        List<DetectedTree.TreeBlockData> entityBlocks = limitEntityBlocks(fallingBlocks);

        FallingTreeEntity entity = new FallingTreeEntity(RealTreeFellingMod.FALLING_TREE, level);
        entity.configure(new DetectedTree(tree.base(), entityBlocks, tree.height()), direction);
        // The entity stands at the centre of the stump block's X/Z, at the stump's Y.
        entity.setPos(tree.base().getX() + 0.5D, tree.base().getY(), tree.base().getZ() + 0.5D);
        level.addFreshEntity(entity);
        if (player != null) {
            hint(player, "message.peterwolfs_realistic_tree_felling.falling");
        }
        if (TreeFellingConfig.INSTANCE.enableCreakingSounds) {
            level.playSound(null, tree.base(), RealTreeFellingMod.TREE_FALL_START, SoundSource.BLOCKS, 1.5F, 1.0F);
        }
    }

    /**
     * Beyond the cap, every non-leaf block is kept first and leaves are thinned out evenly. If the
     * non-leaf blocks alone reach the cap, no leaves are kept and the result can still be longer
     * than the cap.
     */
    private static List<DetectedTree.TreeBlockData> limitEntityBlocks(List<DetectedTree.TreeBlockData> fallingBlocks) {
        if (fallingBlocks.size() <= MAX_ENTITY_VISUAL_BLOCKS) {
            return fallingBlocks;
        }
        List<DetectedTree.TreeBlockData> logs = new ArrayList<>();
        List<DetectedTree.TreeBlockData> leaves = new ArrayList<>();
        for (DetectedTree.TreeBlockData block : fallingBlocks) {
            if (block.state().is(BlockTags.LEAVES)) {
                leaves.add(block);
            } else {
                logs.add(block);
            }
        }
        List<DetectedTree.TreeBlockData> limited = new ArrayList<>(Math.min(fallingBlocks.size(), MAX_ENTITY_VISUAL_BLOCKS));
        limited.addAll(logs);
        int leafBudget = Math.max(0, MAX_ENTITY_VISUAL_BLOCKS - limited.size());
        if (leafBudget > 0) {
            if (leaves.size() <= leafBudget) {
                limited.addAll(leaves);
            } else {
                for (int i = 0; i < leafBudget; i++) {
                    // Picks leaves at even steps across the list, with the product done in long so
                    // it cannot overflow. For example, with 3000 logs and 5000 leaves the budget
                    // is 2500 and index = i*5000/2500 = 2i, which keeps every second leaf.
                    int index = (int) ((long) i * leaves.size() / leafBudget);
                    limited.add(leaves.get(index));
                }
            }
        }
        return List.copyOf(limited);
    }

    /**
     * Clears what the fall leaves behind inside a box built from the removed blocks. This covers
     * log clusters left hanging nearby, leaves that sit closer to a removed log than to a
     * remaining one, and hanging plants touching any cleared position.
     */
    private static void clearFloatingRemnants(ServerLevel level, DetectedTree tree, List<DetectedTree.TreeBlockData> fallingBlocks, Set<BlockPos> alreadyCleared) {
        BlockPos base = tree.base();
        Set<BlockPos> removedLogSupport = new HashSet<>();
        Set<Block> ownLeafTypes = new HashSet<>();
        int minX = base.getX();
        int maxX = base.getX();
        int minY = base.getY();
        // The box always reaches at least max(2, height) blocks above the stump, even if the
        // removed blocks span less.
        int maxY = base.getY() + Math.max(2, tree.height());
        int minZ = base.getZ();
        int maxZ = base.getZ();
        for (DetectedTree.TreeBlockData block : fallingBlocks) {
            BlockPos world = base.offset(block.relative()).immutable();
            minX = Math.min(minX, world.getX());
            maxX = Math.max(maxX, world.getX());
            minY = Math.min(minY, world.getY());
            maxY = Math.max(maxY, world.getY());
            minZ = Math.min(minZ, world.getZ());
            maxZ = Math.max(maxZ, world.getZ());
            if (block.state().is(BlockTags.LOGS)) {
                removedLogSupport.add(world);
            } else if (block.state().is(BlockTags.LEAVES)) {
                ownLeafTypes.add(block.state().getBlock());
            }
        }
        int pad = 8;
        // Pads 8 blocks sideways and upward, but only 1 block down, and the bottom never goes
        // below the level's minimum Y.
        minX -= pad; maxX += pad; minY = Math.max(level.getMinY(), minY - 1); maxY += pad; minZ -= pad; maxZ += pad;

        Set<BlockPos> remainingLogs = new HashSet<>();
        // Collects logs from a box 2 blocks wider on every side than the leaf box, so the support
        // check can see logs just past its edge. Unloaded positions are skipped.
        for (BlockPos pos : BlockPos.betweenClosed(minX - 2, minY - 2, minZ - 2, maxX + 2, maxY + 2, maxZ + 2)) {
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.is(BlockTags.LOGS)) {
                remainingLogs.add(pos.immutable());
            }
        }

        // Runs before the leaf pass, and it takes removed clusters out of remainingLogs. Leaves
        // near those clusters therefore no longer count them as remaining logs.
        clearFloatingLogClusters(level, base, remainingLogs, removedLogSupport, alreadyCleared);

        for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (!level.isLoaded(pos) || alreadyCleared.contains(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || !state.is(BlockTags.LEAVES)) continue;
            // When leaf types were collected from the tree, only leaves of those types are
            // touched, which leaves a neighbouring tree of another type alone.
            if (!ownLeafTypes.isEmpty() && !ownLeafTypes.contains(state.getBlock())) continue;
            int toRemoved = nearestDistanceSquared(pos, removedLogSupport);
            int toRemaining = nearestDistanceSquared(pos, remainingLogs);
            // The comparison is strict, so a leaf at an equal distance to both stays. With no
            // removed logs, toRemoved is Integer.MAX_VALUE and no leaf is cleared.
            if (toRemoved < toRemaining) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                alreadyCleared.add(pos.immutable());
            }
        }

        // Runs last, so hanging plants next to leaves or logs cleared in the passes above are
        // removed too.
        clearHangingAttachments(level, alreadyCleared, minX, maxX, minY, maxY, minZ, maxZ);
    }

    /**
     * Groups the remaining logs into clusters connected through any of their 26 neighbours, using
     * breadth-first search. A cluster is removed only if no member is the stump or stands on
     * outside support, and at least one member lies within squared distance 12 of a removed log.
     * For example, an offset of (2,2,2) gives 12 and counts, while (3,2,0) gives 13 and does not.
     */
    private static void clearFloatingLogClusters(ServerLevel level, BlockPos stump, Set<BlockPos> remainingLogs, Set<BlockPos> removedLogSupport, Set<BlockPos> alreadyCleared) {
        Set<BlockPos> visited = new HashSet<>();
        // Iterates over a copy because remainingLogs is changed during the loop, and seeds already
        // removed or already visited are skipped.
        for (BlockPos seed : List.copyOf(remainingLogs)) {
            if (!remainingLogs.contains(seed) || !visited.add(seed)) {
                continue;
            }
            List<BlockPos> cluster = new ArrayList<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(seed);
            boolean supported = false;
            while (!queue.isEmpty()) {
                BlockPos here = queue.removeFirst();
                cluster.add(here);
                if (here.equals(stump) || isExternallySupportedLog(level, here, remainingLogs)) {
                    supported = true;
                }
                TreeDetector.forEachNeighbor26(here, next -> {
                    BlockPos neighbor = next.immutable();
                    if (remainingLogs.contains(neighbor) && visited.add(neighbor)) {
                        queue.addLast(neighbor);
                    }
                });
            }
            if (supported) {
                continue;
            }
            boolean belongedToFelledTree = false;
            for (BlockPos pos : cluster) {
                if (nearestDistanceSquared(pos, removedLogSupport) <= 12) {
                    belongedToFelledTree = true;
                    break;
                }
            }
            if (!belongedToFelledTree) {
                continue;
            }
            for (BlockPos pos : cluster) {
                if (pos.equals(stump)) continue;
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                alreadyCleared.add(pos);
                remainingLogs.remove(pos);
            }
        }
    }

    /**
     * Tells whether the block under a log holds it from outside its own cluster. A log below
     * counts only if it is not in remainingLogs, which means it lies outside the scanned box. For
     * any other block below, a sturdy upper face counts, while leaves, air and replaceable blocks
     * never do.
     */
    private static boolean isExternallySupportedLog(ServerLevel level, BlockPos pos, Set<BlockPos> remainingLogs) {
        BlockPos below = pos.below();
        if (!level.isLoaded(below)) {
            // An unloaded position below counts as support, so no cluster is removed on the
            // strength of a position that could not be read.
            return true;
        }
        BlockState belowState = level.getBlockState(below);
        if (belowState.is(BlockTags.LOGS)) {
            return !remainingLogs.contains(below.immutable());
        }
        if (belowState.is(BlockTags.LEAVES) || belowState.isAir() || belowState.canBeReplaced()) {
            return false;
        }
        return belowState.isFaceSturdy(level, below, Direction.UP);
    }

    /**
     * Scans one block beyond the padded box. Removed plants are not added to cleared, so a plant
     * counts only if it touches a cleared position on one of its six faces, and the check does not
     * pass along a chain of plants.
     */
    private static void clearHangingAttachments(ServerLevel level, Set<BlockPos> cleared, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        for (BlockPos pos : BlockPos.betweenClosed(minX - 1, minY - 1, minZ - 1, maxX + 1, maxY + 1, maxZ + 1)) {
            if (!level.isLoaded(pos) || cleared.contains(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || !isHangingAttachment(state) || !touchesClearedSupport(pos, cleared)) {
                continue;
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static boolean isHangingAttachment(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.VINE
                || block == Blocks.COCOA
                || block == Blocks.GLOW_LICHEN
                || block == Blocks.MOSS_CARPET
                || block == Blocks.PALE_HANGING_MOSS
                || block == Blocks.HANGING_ROOTS
                || block == Blocks.CAVE_VINES
                || block == Blocks.CAVE_VINES_PLANT;
    }

    private static boolean touchesClearedSupport(BlockPos pos, Set<BlockPos> cleared) {
        for (Direction direction : Direction.values()) {
            if (cleared.contains(pos.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the smallest squared Euclidean distance to any source, or Integer.MAX_VALUE when
     * there are none, so an empty set always compares as farthest. For example, (1,2,2) away gives
     * 9.
     */
    private static int nearestDistanceSquared(BlockPos position, Set<BlockPos> sources) {
        if (sources.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        int nearest = Integer.MAX_VALUE;
        for (BlockPos source : sources) {
            int x = position.getX() - source.getX();
            int y = position.getY() - source.getY();
            int z = position.getZ() - source.getZ();
            nearest = Math.min(nearest, x * x + y * y + z * z);
        }
        return nearest;
    }

    private static void cutSound(ServerLevel level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.AXE_STRIP.value(), SoundSource.BLOCKS, 0.9F, 1.0F);
    }

    private static void damageAxe(ServerPlayer player, ItemStack stack) {
        // Creative players (instabuild) and items that cannot be damaged take no durability loss.
        if (!player.getAbilities().instabuild && stack.isDamageableItem()) {
            stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
    }

    private static void hint(ServerPlayer player, String key) {
        if (TreeFellingConfig.INSTANCE.enableActionBarHints) {
            // The true argument shows the message above the hotbar rather than in chat, and
            // nothing is sent when hints are turned off.
            player.displayClientMessage(Component.translatable(key), true);
        }
    }

}
