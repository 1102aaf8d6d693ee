/*
 * Registers the falling-tree entity type and two sound events in static field initializers, which
 * run when the class loads and so before onInitialize. onInitialize then wires three hooks.
 * Commands are added on each command registration. A player's block break is vetoed when
 * TreeCutManager takes it over. CanopyDecayManager runs after each level's tick. The break hook
 * lets vanilla go ahead whenever the level or player is not the server-side kind.
 */
package com.peltetix.realtreefelling;

import com.peltetix.realtreefelling.command.TreeFellingCommands;
import com.peltetix.realtreefelling.config.TreeFellingConfig;
import com.peltetix.realtreefelling.cutting.CanopyDecayManager;
import com.peltetix.realtreefelling.cutting.TreeCutManager;
import com.peltetix.realtreefelling.entity.FallingTreeEntity;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main entrypoint. The falling-tree entity type and the two sounds are registered when the
 * class loads; onInitialize loads the config and hooks the commands, the log break and the end of
 * every server level's tick.
 */
public final class RealTreeFellingMod implements ModInitializer {
    /**
     * Namespace for every id built by id() and the logger's name; the tests look up falling_tree
     * and tree_fall_impact under it.
     */
    public static final String MOD_ID = "peterwolfs_realistic_tree_felling";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * A 1 by 1 block box; FallingTreeRenderer draws the tree from its synced shape, not from this
     * size.
     */
    public static final EntityType<FallingTreeEntity> FALLING_TREE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            id("falling_tree"),
            EntityType.Builder.<FallingTreeEntity>of(FallingTreeEntity::new).sized(1.0F, 1.0F).build()
    );
    public static final SoundEvent TREE_FALL_START = registerSound("tree_fall_start");
    public static final SoundEvent TREE_FALL_IMPACT = registerSound("tree_fall_impact");

    /**
     * For example id("falling_tree") gives peterwolfs_realistic_tree_felling:falling_tree.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private static SoundEvent registerSound(String path) {
        Identifier id = id(path);
        // The same id names both the registry entry and the sound event; a variable-range event
        // takes its audible distance from the volume it is played at.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    @Override
    public void onInitialize() {
        TreeFellingConfig.load();
        // Runs each time Fabric fires command registration; registryAccess and environment are not
        // used.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> TreeFellingCommands.register(dispatcher));
        // The vanilla break goes on only when the mod did not take the break over.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !(level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer)
                        || !TreeCutManager.onLogBreakAttempt(serverLevel, serverPlayer, pos));
        // Fires once per server level after its tick, with that level passed in, so decay runs
        // separately in each dimension.
        ServerTickEvents.END_WORLD_TICK.register(CanopyDecayManager::tick);
    }
}
