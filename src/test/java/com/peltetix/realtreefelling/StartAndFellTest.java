/*
 * Starts fresh hosts to check registration, config writing and reading, and the basic felling
 * rules. An axe fells Host.OAK east, away from the player. A stick, sneaking, or a row of logs
 * that is not a tree leaves the log standing or breaks only it.
 */
package com.peltetix.realtreefelling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltetix.realtreefelling.config.TreeFellingConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartAndFellTest {
    /**
     * Relative to the working directory; deleting it makes reload write defaults anew.
     */
    private static final Path CONFIG = Path.of("config", "peterwolfs-realistic-tree-felling.json");

    @AfterEach
    void defaults() {
        TreeFellingConfig.INSTANCE = new TreeFellingConfig();
    }

    @Test
    void startRunsTheEntrypointsAndTheConfigIsWrittenThenRead() throws Exception {
        Host host = Host.fresh("world-start");
        // The entity type, sound and client renderer are all present after start, so both
        // entrypoints ran.
        assertEquals(RealTreeFellingMod.FALLING_TREE, BuiltInRegistries.ENTITY_TYPE.getValue(RealTreeFellingMod.id("falling_tree")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.getOptional(RealTreeFellingMod.id("tree_fall_impact")).isPresent());
        assertNotNull(EntityRendererRegistry.get(RealTreeFellingMod.FALLING_TREE));

        Files.deleteIfExists(CONFIG);
        assertTrue(host.run("/treefelling reload").contains("[command] Tree-felling config reloaded."));
        // With no file present, reload writes the defaults, where requireAxe is true.
        assertTrue(Files.readString(CONFIG).contains("\"requireAxe\": true"));
        Files.writeString(CONFIG, "{\"requireAxe\": false}");
        host.run("/treefelling reload");
        // A file naming only requireAxe changes that field and leaves the others at their
        // defaults.
        assertFalse(TreeFellingConfig.INSTANCE.requireAxe);
        assertTrue(TreeFellingConfig.INSTANCE.enableRealisticFelling);
        // Removed so the edited file does not carry into other runs.
        Files.delete(CONFIG);
    }

    @Test
    void anAxeFellsTheTreeAwayFromThePlayer() throws Exception {
        Host host = Host.fresh("world-fell");
        host.run(Host.OAK);
        String printed = host.run("break 3 65 0", "tick 40");
        assertTrue(printed.contains("[action bar] Timber! The tree is falling."));
        assertTrue(printed.contains("[sound] peterwolfs_realistic_tree_felling:tree_fall_impact"));
        // The stump stays upright while the four logs above it lie along x from 4 to 7.
        assertEquals("minecraft:oak_log[axis=y]", host.block(3, 64, 0));
        for (int x = 4; x <= 7; x++) {
            assertEquals("minecraft:oak_log[axis=x]", host.block(x, 64, 0));
        }
        assertEquals("minecraft:air", host.block(3, 65, 0));
        // The player at 0 64 0, west of the tree, is unhurt.
        assertEquals(20.0F, host.server.getPlayer().getHealth());
    }

    @Test
    void withoutAnAxeOrSneakingOrOnNoTreeTheLogIsNotFelled() throws Exception {
        Host host = Host.fresh("world-no-fell");
        host.run(Host.OAK);
        host.run("/give stick");
        assertTrue(host.run("break 3 65 0").contains("[action bar] You need an axe to fell this tree."));
        assertEquals("minecraft:oak_log[axis=y]", host.block(3, 65, 0));

        host.run("/give iron_axe", "sneak on");
        // Sneaking with an axe breaks only the one log, which drops as an item, and the log above
        // stays.
        assertTrue(host.run("break 3 65 0").contains("[entity] added minecraft:item#"));
        assertEquals("minecraft:air", host.block(3, 65, 0));
        assertEquals("minecraft:oak_log[axis=y]", host.block(3, 66, 0));

        host.run("sneak off", "/fill 10 64 5 20 64 5 oak_log[axis=x]");
        // A horizontal row of axis=x logs is refused and left standing.
        assertTrue(host.run("break 12 64 5").contains("[action bar] These logs are not a tree that can fall."));
        assertEquals("minecraft:oak_log[axis=x]", host.block(12, 64, 5));
    }

    @Test
    void aFellTakesOnlyTheTreesOwnLeavesAndSparesANeighbourOfAnotherKind() throws Exception {
        Host host = Host.fresh("world-neighbour");
        host.run(Host.OAK);
        host.run("/fill 7 64 4 7 66 4 birch_log", "/fill 5 67 3 6 67 4 birch_leaves");
        host.run("break 3 65 0", "tick 40");
        // The birch log and its leaves stay, while the oak leaf at 5 67 2 next to them is gone.
        assertEquals("minecraft:birch_leaves[distance=7,persistent=false]", host.block(5, 67, 3));
        assertEquals("minecraft:birch_log[axis=y]", host.block(7, 66, 4));
        assertEquals("minecraft:air", host.block(5, 67, 2));
    }
}
