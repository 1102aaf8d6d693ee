package com.peltetix.realtreefelling.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * The hook for other mods: every landing of a falling tree is handed to each registered listener,
 * with the positions where logs and leaves were actually placed.
 */
public final class TreeLandCallbacks {
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private TreeLandCallbacks() {
    }

    public static void register(Listener listener) {
        LISTENERS.add(listener);
    }

    public static void fire(ServerLevel level, BlockPos anchor, Direction direction, List<BlockPos> placedLogs, List<BlockPos> placedLeaves) {
        for (Listener listener : LISTENERS) {
            listener.onLand(level, anchor, direction, placedLogs, placedLeaves);
        }
    }

    @FunctionalInterface
    public interface Listener {
        void onLand(ServerLevel level, BlockPos anchor, Direction direction, List<BlockPos> placedLogs, List<BlockPos> placedLeaves);
    }
}
