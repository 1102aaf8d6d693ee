/*
 * Drives the mod's commands through Host console lines, on a world folder of each test's own, and
 * checks printed text, block states and saved log tracking. A test builds its trees with /fill or
 * Host.OAK, runs a command and advances ticks so falls finish. It then reads blocks back. Expected
 * strings include the mod's Polish messages, so changing that text breaks these assertions.
 */
package com.peltetix.realtreefelling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltetix.realtreefelling.command.TreeFellingCommands;
import com.peltetix.realtreefelling.persistence.FallenLogSavedData;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class CommandsTest {
    @Test
    void everyFellAllCommandFellsTheTreesAroundInTheGivenDirection() throws Exception {
        Host host = Host.fresh("world-fellall");
        // Two oak trunks, five and three logs tall, both counted by the radius-10 fell below.
        host.run("/fill 3 64 0 3 68 0 oak_log", "/fill -4 64 3 -4 66 3 oak_log");
        assertTrue(host.run("/timber 10 north").contains("Powalono 2 drzew w promieniu 10 bloków w kierunku NORTH."));
        host.run("tick 40");
        // A north fall keeps each stump and lays the rest along -z as axis=z logs: the five-log
        // trunk reaches z -4, the three-log trunk at z 3 reaches z 1.
        assertEquals("minecraft:oak_log[axis=z]", host.block(3, 64, -4));
        assertEquals("minecraft:oak_log[axis=z]", host.block(-4, 64, 1));

        // Each alias and spelling of the direction must resolve to WEST; a fresh trunk is filled
        // every round because the previous one was felled.
        for (String command : new String[] {"/secretfall 5 w", "/fellall 5 west", "/treefelling secretfall 5 W", "/treefelling fellall 5 WEST"}) {
            host.run("/fill 3 64 0 3 66 0 oak_log");
            assertTrue(host.run(command).contains("Powalono 1 drzew w promieniu 5 bloków w kierunku WEST."), command);
            host.run("tick 40");
        }
        // The console has no player, so the command fails; 0 and 201 lie outside the radius
        // argument's range of 1 to 200 and are rejected by the integer parser.
        assertTrue(host.run("console /timber 5").contains("[failure] Komenda może być wykonana tylko przez gracza."));
        assertTrue(host.run("/timber 0").contains("[failure] Integer must not be less than 1, found 0"));
        assertTrue(host.run("/timber 201").contains("[failure] Integer must not be more than 200, found 201"));
    }

    @Test
    void removeLogsClearsEveryLogAndItsTracking() throws Exception {
        Host host = Host.fresh("world-removelogs");
        host.run(Host.OAK);
        host.run("break 3 65 0", "tick 40");
        FallenLogSavedData data = FallenLogSavedData.get(host.server.overworld());
        assertTrue(data.find(Level.OVERWORLD, new BlockPos(5, 64, 0)).isPresent());
        // Five logs go: the stump at x 3 and the four laid at x 4 to 7.
        assertTrue(host.run("/timber removelogs 10").contains("Usunięto 5 kłód w promieniu 10 bloków."));
        assertEquals("minecraft:air", host.block(3, 64, 0));
        assertFalse(data.find(Level.OVERWORLD, new BlockPos(5, 64, 0)).isPresent());
        // With the tracking gone, breaking where a fallen log was prints no chopping message.
        assertFalse(host.run("break 5 64 0").contains("Chopping"));
    }

    @Test
    void reseedPlantsAGridOfTheNamedSaplingsAndSuggestsTheirNames() throws Exception {
        Host host = Host.fresh("world-reseed");
        // A trailing space offers every sapling name, while "ch" narrows to cherry alone.
        assertTrue(host.run("suggest /timber reseed 4 2 ").contains("[suggestion] pale_oak"));
        assertEquals("> suggest /timber reseed 4 2 ch\n[suggestion] cherry\n", host.run("suggest /timber reseed 4 2 ch").replace("\r", ""));
        // One unknown name fails the whole command.
        assertTrue(host.run("/timber reseed 4 2 oak maple").contains("[failure] Nieprawidłowy typ sadzonki."));

        host.run("/setblock 2 64 2 stone");
        // Names are accepted in any case and with the minecraft: prefix; 12 planted plus the 1
        // skipped stone cell make 13 grid cells, and an odd coordinate such as 1 64 0 stays empty.
        assertTrue(host.run("/timber reseed 4 2 Oak minecraft:oak_sapling").contains("Zasadzono 12 sadzonek (pominięto 1)"));
        assertEquals("minecraft:oak_sapling", host.block(-4, 64, 0));
        assertEquals("minecraft:stone", host.block(2, 64, 2));
        assertEquals("minecraft:air", host.block(1, 64, 0));
    }

    @Test
    void reloadConfigAndDebugCommands() throws Exception {
        Host host = Host.fresh("world-config");
        assertTrue(host.run("/treefelling reload").contains("[command] Tree-felling config reloaded."));
        // Takes the path printed after "Config: " up to the end of its line.
        String named = host.run("/treefelling config").split("Config: ")[1].lines().findFirst().orElseThrow();
        assertTrue(Files.exists(Path.of(named)), named);
        assertTrue(host.run("/treefelling debug on").contains("[result] 1"));
        assertTrue(TreeFellingCommands.debug());
        host.run("/treefelling debug off");
        assertFalse(TreeFellingCommands.debug());
    }

    @Test
    void inspectAndPreviewDescribeTheTargetedTree() throws Exception {
        Host host = Host.fresh("world-inspect");
        host.run(Host.OAK);
        // Host.OAK holds 5 logs and 57 leaves: the lower crown's 5x2x5 = 50 cells lose 2 to logs
        // at y 67 and 68, and the top adds 3x3 = 9, so 62 in all.
        String expected = "[message] Tree: 62 blocks, height 5, mass 62; it falls away from player (player facing).";
        assertTrue(host.run("/treefelling inspect").contains(expected));
        assertTrue(host.run("/treefelling preview").contains(expected));
        // Yaw 90 faces the player west, away from the tree, so the look finds no log.
        host.run("/tp 0 64 0 90 0");
        assertTrue(host.run("/treefelling inspect").contains("[message] No tree at the block you are looking at."));
        assertTrue(host.run("console /treefelling inspect").contains("[failure] A player is required to run this command here"));
    }

    @Test
    void forceFallFellsTheTargetedTreeTheWayThePlayerFaces() throws Exception {
        Host host = Host.fresh("world-forcefall");
        host.run(Host.OAK);
        host.run("/give stick");
        // A stick in hand still lets forcefall fell the tree east, with the top log at x 7.
        assertTrue(host.run("/treefelling forcefall").contains("[result] 1"));
        host.run("tick 40");
        assertEquals("minecraft:oak_log[axis=x]", host.block(7, 64, 0));
        // Nothing stands in the line of sight now, so a second try returns 0.
        assertTrue(host.run("/treefelling forcefall").contains("[result] 0"));
    }

    @Test
    void cancelStandsTheTargetedFallingTreeUpAgain() throws Exception {
        Host host = Host.fresh("world-cancel");
        host.run(Host.OAK);
        // Ten ticks into the fall the player faces east and looks 25 degrees down at the falling
        // entity.
        host.run("break 3 65 0", "tick 10", "/tp 0 64 0 -90 25");
        assertTrue(host.run("/treefelling cancel").contains("[entity] removed peterwolfs_realistic_tree_felling:falling_tree"));
        host.run("tick 40");
        // Cancelling puts the tree back upright in place, logs as axis=y and leaves as
        // non-persistent, and nothing lands along x.
        assertEquals("minecraft:oak_log[axis=y]", host.block(3, 68, 0));
        assertEquals("minecraft:oak_leaves[distance=7,persistent=false]", host.block(5, 68, 2));
        assertEquals("minecraft:air", host.block(5, 64, 0));
    }
}
