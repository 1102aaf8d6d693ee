/*
 * Keeps one server-wide list of fallen logs, each identified by dimension and block position and
 * carrying its required hit count and the strikes landed so far, and saves it through a codec. get
 * always goes to the overworld's data storage, so every dimension reads and writes the same
 * instance. register replaces any entry at the same spot, increment swaps an entry for a copy with
 * one more strike, and remove drops matches. register and increment always mark the data dirty,
 * while remove does so only when something matched.
 */
package com.peltetix.realtreefelling.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.peltetix.realtreefelling.RealTreeFellingMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class FallenLogSavedData extends SavedData {
    /**
     * A save without a "logs" field loads as an empty list. Saving reads through logs(), which
     * hands the codec a copy rather than the live list.
     */
    private static final Codec<FallenLogSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            FallenLog.CODEC.listOf()
                    .optionalFieldOf("logs", List.of())
                    .forGetter(FallenLogSavedData::logs)
    ).apply(instance, FallenLogSavedData::new));

    private static final SavedDataType<FallenLogSavedData> TYPE = new SavedDataType<>(
            RealTreeFellingMod.id("fallen_logs"),
            FallenLogSavedData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final List<FallenLog> logs = new ArrayList<>();

    public FallenLogSavedData() {
    }

    /**
     * Only the codec calls this, when it loads saved data.
     */
    private FallenLogSavedData(List<FallenLog> savedLogs) {
        this.logs.addAll(savedLogs);
    }

    /**
     * Whichever level is passed, the server's overworld store is used. If nothing is stored yet,
     * the no-argument constructor creates an empty instance.
     */
    public static FallenLogSavedData get(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    public Optional<FallenLog> find(ResourceKey<Level> dimension, BlockPos position) {
        return logs.stream()
                .filter(log -> log.dimension().equals(dimension) && log.position().equals(position))
                .findFirst();
    }

    /**
     * Removing first keeps at most one entry per dimension and position, and the new entry starts
     * at zero strikes. The position is stored with immutable() so later changes to a mutable
     * BlockPos argument cannot move the entry.
     */
    public void register(ResourceKey<Level> dimension, BlockPos position, int requiredHits) {
        remove(dimension, position);
        logs.add(new FallenLog(position.immutable(), dimension, requiredHits, 0));
        setDirty();
    }

    /**
     * Removal uses record equality on all four fields, so the argument must match the stored entry
     * exactly, for example the value returned by find.
     */
    public FallenLog increment(FallenLog log) {
        logs.remove(log);
        FallenLog updated = new FallenLog(log.position(), log.dimension(), log.requiredHits(), log.strikes() + 1);
        logs.add(updated);
        setDirty();
        return updated;
    }

    public void remove(ResourceKey<Level> dimension, BlockPos position) {
        if (logs.removeIf(log -> log.dimension().equals(dimension) && log.position().equals(position))) {
            setDirty();
        }
    }

    private List<FallenLog> logs() {
        return List.copyOf(logs);
    }

    public record FallenLog(BlockPos position, ResourceKey<Level> dimension, int requiredHits, int strikes) {
        /**
         * Older saves without "strikes" load with 0 strikes.
         */
        private static final Codec<FallenLog> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockPos.CODEC.fieldOf("position").forGetter(FallenLog::position),
                Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(FallenLog::dimension),
                Codec.INT.fieldOf("required_hits").forGetter(FallenLog::requiredHits),
                Codec.INT.optionalFieldOf("strikes", 0).forGetter(FallenLog::strikes)
        ).apply(instance, FallenLog::new));
    }
}
