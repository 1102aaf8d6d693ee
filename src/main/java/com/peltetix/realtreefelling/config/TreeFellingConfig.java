/*
 * Holds the mod's tuning values as public fields and loads them from a pretty-printed JSON file in
 * the Fabric config directory at startup. load() swaps the static INSTANCE for the parsed object,
 * and other code reads TreeFellingConfig.INSTANCE at the moment of use, so what they see depends
 * on when load() ran. Values are taken as written, with no range checks in this class.
 */
package com.peltetix.realtreefelling.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peltetix.realtreefelling.RealTreeFellingMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class TreeFellingConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once, when the class is first loaded, so the config directory must already be known
     * to the Fabric loader by then.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("peterwolfs-realistic-tree-felling.json");

    /**
     * Replaced as a whole by load() rather than updated field by field, so a reference that was
     * read before a reload keeps the old values.
     */
    public static TreeFellingConfig INSTANCE = new TreeFellingConfig();

    public boolean enableRealisticFelling = true;
    public boolean requireAxe = true;
    public boolean allowHandCutting = false;
    public boolean requireLeavesForTreeDetection = false;

    public int maximumTreeHeight = 48;
    public int maximumTreeBlocks = 256;
    public int maximumBranchDistance = 7;

    public boolean supportTwoByTwoTrunks = true;
    public boolean supportModdedLogs = true;
    public double stumpCutTimeMultiplier = 1.8D;

    public boolean enableDiagonalFallDirections = false;
    public boolean enableAdvancedHingePhysics = false;
    public boolean enableTreeLean = false;
    public boolean enableWindInfluence = false;
    public boolean enableRandomFallDeviation = false;
    public double maximumRandomFallAngle = 8.0D;

    public boolean enableBlockDamage = false;
    public boolean enableEntityDamage = true;
    public boolean enablePlayerDamage = true;
    public boolean enableMobDamage = true;
    public boolean enablePvPDamage = false;
    public double baseEntityDamage = 4.0D;
    public double leafEntityDamage = 1.0D;
    public double maximumEntityDamage = 6.0D;
    public boolean breakLeavesOnImpact = true;
    public boolean breakPlantsOnImpact = true;
    public boolean breakFragileBlocksOnImpact = false;
    public boolean damageStructures = false;

    public boolean placeTreeBlocksAfterLanding = true;
    public boolean keepTreeAsEntityAfterLanding = false;
    public boolean dropUnplaceableBlocks = true;

    public boolean enableFallDirectionPreview = true;
    public boolean enableLandingZonePreview = true;
    public boolean enableScreenShake = true;
    public boolean enableParticles = true;
    public boolean enableCreakingSounds = true;
    public boolean enableActionBarHints = true;
    public boolean allowSneakVanillaBreaking = true;

    public int treeEntityLifetimeSeconds = 20;

    /**
     * Never throws: a missing file is created from the current INSTANCE, and any read or parse
     * error is logged while INSTANCE is left unchanged. An existing file is only read and is never
     * rewritten, so fields it lacks are not added to it.
     */
    public static void load() {
        try {
            if (Files.notExists(PATH)) {
                save(INSTANCE);
                return;
            }
            // Gson builds the object through the class's no-arg constructor, so a key missing from
            // the file keeps its field initializer default.
            TreeFellingConfig loaded = GSON.fromJson(Files.readString(PATH), TreeFellingConfig.class);
            // A null parse result leaves the previous INSTANCE in place.
            if (loaded != null) {
                INSTANCE = loaded;
            }
        } catch (Exception exception) {
            RealTreeFellingMod.LOGGER.error("Could not load tree-felling configuration; using safe defaults", exception);
        }
    }

    private static void save(TreeFellingConfig config) throws IOException {
        // Creates the config directory first, because writeString fails if the parent directory
        // does not exist.
        Files.createDirectories(PATH.getParent());
        Files.writeString(PATH, GSON.toJson(config));
    }
}
