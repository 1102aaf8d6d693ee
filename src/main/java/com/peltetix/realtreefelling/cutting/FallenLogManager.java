/*
 * Gives logs that are left on the ground a hit counter stored in per-level saved data, so each
 * such log takes two or three axe strikes before it comes loose. register() records the hit count
 * when a log is placed. onBreakAttempt() is asked first on each break attempt, and its boolean
 * result tells the caller whether the attempt was fully handled here.
 */
package com.peltetix.realtreefelling.cutting;

import com.peltetix.realtreefelling.persistence.FallenLogSavedData;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FallenLogManager {
    private FallenLogManager() {
    }

    public static void register(ServerLevel level, BlockPos position) {
        // The hit count is 2 or 3, chosen from the position so that it stays the same for a given
        // spot. floorMod keeps the result non-negative when coordinates are negative. For example,
        // (0,0,0) needs 2 hits and (1,0,0) gives 31 mod 2 = 1, so it needs 3.
        int hits = 2 + Math.floorMod(position.getX() * 31 + position.getY() * 17 + position.getZ(), 2);
        FallenLogSavedData.get(level).register(level.dimension(), position, hits);
    }

    /**
     * Returns false when the position is not tracked, or when the tracked block is no longer a
     * log, so the caller can go on with normal handling. Every other path returns true, including
     * a rejected non-axe strike.
     */
    public static boolean onBreakAttempt(ServerLevel level, ServerPlayer player, BlockPos position, ItemStack tool) {
        FallenLogSavedData data = FallenLogSavedData.get(level);
        Optional<FallenLogSavedData.FallenLog> tracked = data.find(level.dimension(), position);
        if (tracked.isEmpty()) {
            return false;
        }
        FallenLogSavedData.FallenLog log = tracked.get();
        BlockState logState = level.getBlockState(position);
        // An entry whose block has become something else is dropped here, so stale entries are
        // cleaned up only when that position is struck.
        if (!logState.is(BlockTags.LOGS)) {
            data.remove(level.dimension(), position);
            return false;
        }
        // Always asks for an axe, whatever the requireAxe setting says, and counts no strike.
        if (!tool.is(ItemTags.AXES)) {
            player.sendSystemMessage(Component.translatable("message.peterwolfs_realistic_tree_felling.require_axe"));
            return true;
        }
        // Works on the returned record from here on, so strikes() below already includes this hit.
        log = data.increment(log);
        // Creative players (instabuild) and tools that cannot be damaged take no durability loss.
        if (!player.getAbilities().instabuild && tool.isDamageableItem()) {
            tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
        // Pitch rises by 0.08 per strike: the first strike plays at 0.93 and the second at 1.01.
        level.playSound(null, position, SoundEvents.AXE_STRIP.value(), SoundSource.BLOCKS, 0.9F, 0.85F + log.strikes() * 0.08F);
        if (log.strikes() < log.requiredHits()) {
            player.sendSystemMessage(Component.translatable(
                    "message.peterwolfs_realistic_tree_felling.fallen_log_progress",
                    log.strikes(), log.requiredHits()
            ));
            return true;
        }
        // The entry is removed before the block is cleared, so the position is no longer tracked
        // once it holds air.
        data.remove(level.dimension(), position);
        level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // The drop comes from logState, which was read before the block was set to air, so it is
        // one item of the original log.
        ItemStack drop = new ItemStack(logState.getBlock());
        // If the inventory cannot take the item, it is dropped into the world at the player
        // instead.
        if (!player.getInventory().add(drop)) {
            player.drop(drop, false, Prediction.SERVER_ONLY);
        }
        player.sendSystemMessage(Component.translatable("message.peterwolfs_realistic_tree_felling.fallen_log_collected"));
        return true;
    }
}
