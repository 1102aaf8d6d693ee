/*
 * Covers what follows a fall: drops over a gap, entity damage, chopping fallen logs, decay of
 * placed leaves, landing listeners and persistence across a restart. Several tests change fields
 * of the static TreeFellingConfig.INSTANCE directly, so defaults() replaces it after each test.
 */
package com.peltetix.realtreefelling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltetix.realtreefelling.api.TreeLandCallbacks;
import com.peltetix.realtreefelling.config.TreeFellingConfig;
import com.peltetix.realtreefelling.cutting.TreeCutManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FallenTreeTest {
    @AfterEach
    void defaults() {
        TreeFellingConfig.INSTANCE = new TreeFellingConfig();
    }

    /**
     * Lists pigs within 50 blocks horizontally of the origin, matched by type name, so a test can
     * count the survivors.
     */
    private static List<LivingEntity> pigs(Host host) {
        return host.server.overworld().getEntitiesOfClass(LivingEntity.class, new AABB(-50, 0, -50, 50, 100, 50),
                entity -> entity.getType().toString().equals("minecraft:pig"));
    }

    @Test
    void overAChasmTheTreeTurnsIntoDrops() throws Exception {
        Host host = Host.fresh("world-chasm");
        host.run(Host.OAK);
        // Clears x 4 to 8 at y 60 to 63, where the trunk would land, leaving nothing for its logs
        // to rest on.
        host.run("/fill 4 60 0 8 63 0 air");
        String printed = host.run("break 3 65 0", "tick 40");
        assertTrue(printed.contains("[entity] added minecraft:item#"));
        // The drop and the wood-break sound are both at 3 64 0, the stump's block.
        assertTrue(printed.contains("(1 minecraft:oak_log) at 3.5 64.5 0.5"));
        assertTrue(printed.contains("[sound] minecraft:block.wood.break at 3 64 0"));
        for (int x = 4; x <= 8; x++) {
            assertEquals("minecraft:air", host.block(x, 64, 0));
        }
    }

    @Test
    void aLogKillsLeavesHurtUpToTheCapAndCreativeIsSpared() throws Exception {
        Host host = Host.fresh("world-damage");
        // Leaves may deal at most 2, so the pig under the crown ends at 18 health, while the pig
        // at 0 64 0 under the trunk is killed.
        TreeFellingConfig.INSTANCE.maximumEntityDamage = 2.0D;
        // The tree falls west; a pig stands in its trunk's path and one in leaves beside the stump.
        host.run("/fill 3 64 0 3 68 0 oak_log", "/fill 3 64 1 3 64 2 oak_leaves", "/give iron_axe", "/tp 6 64 0 90 0",
                "/summon pig 0 64 0", "/summon pig 3 64 2", "/gamemode creative");
        // The player faces west, breaks the log and stands in the trunk's path at 1 64 0, yet
        // keeps 20 health in creative.
        host.run("/tp 1 64 0 90 0", "break 3 65 0", "/tp 1 64 0", "tick 40");
        List<LivingEntity> pigs = pigs(host);
        assertEquals(1, pigs.size());
        assertEquals(18.0F, pigs.get(0).getHealth());
        assertEquals(20.0F, host.server.getPlayer().getHealth());

        TreeFellingConfig.INSTANCE.enableMobDamage = false;
        // With mob damage off, a second tree falls west from x 13 onto the pig at 10 64 0, and
        // both pigs survive.
        host.run("/fill 0 64 0 0 64 0 air", "/fill 13 64 0 13 68 0 oak_log", "/summon pig 10 64 0", "/tp 16 64 0 90 0",
                "break 13 65 0", "tick 40");
        assertEquals(2, pigs(host).size());
    }

    @Test
    void aWideTrunkHitsWhereItsLogsAreAndSparesThePlayerBesideIt() throws Exception {
        Host host = Host.fresh("world-wide-trunk");
        // A 2x2 dark oak falls east, away from the player beside it; a pig stands where its z = 1 row lands.
        host.run("/fill 2 69 -1 5 70 2 dark_oak_leaves", "/fill 3 64 0 4 69 1 dark_oak_log", "/summon pig 6 64 1",
                "/tp 2 64 0 -90 0", "/give iron_axe");
        String printed = host.run("break 3 64 0", "tick 41");
        // The player west of the 2x2 trunk is not hurt by its eastward fall, while the pig under
        // the z 1 row is killed.
        assertFalse(printed.contains(host.server.getPlayer() + " hurt"));
        assertTrue(pigs(host).isEmpty());
    }

    @Test
    void aFallenLogTakesAxeStrikesThenGoesIntoTheInventory() throws Exception {
        Host host = Host.fresh("world-fallen-log");
        host.run(Host.OAK);
        host.run("break 3 65 0", "tick 40", "/give stick");
        // The stick attempt counts no strike, as the axe's first strike below is still 1 of 3.
        assertTrue(host.run("break 5 64 0").contains("[message] You need an axe to fell this tree."));
        // (5, 64, 0) needs 2 + floorMod(5 * 31 + 64 * 17, 2) = 3 strikes.
        host.run("/give iron_axe");
        assertTrue(host.run("break 5 64 0").contains("[message] Chopping the fallen log: strike 1 of 3."));
        host.run("break 5 64 0");
        // After strike 2 the log still stands; only the third removes it.
        assertEquals("minecraft:oak_log[axis=x]", host.block(5, 64, 0));
        assertTrue(host.run("break 5 64 0").contains("[message] You collected the fallen log."));
        assertEquals("minecraft:air", host.block(5, 64, 0));
        assertEquals(Items.IRON_AXE, host.server.getPlayer().getInventory().getItem(0).getItem());
        // The axe keeps slot 0 and the collected log goes into slot 1.
        assertEquals("1 minecraft:oak_log", host.server.getPlayer().getInventory().getItem(1).toString());

        // Fills slots 1 to 35 with full stacks of sticks, so no slot can take a log.
        for (int slot = 1; slot < 36; slot++) {
            host.server.getPlayer().getInventory().setItem(slot, new ItemStack(Items.STICK, 64));
        }
        // (4, 64, 0) needs 2 strikes; with the inventory full the log drops at the player's feet.
        assertTrue(host.run("break 4 64 0", "break 4 64 0").contains("(1 minecraft:oak_log) at 0.5 64.0 0.5"));
    }

    @Test
    void placedLeavesDecayWithTheirDropsButAReplacedSpotStays() throws Exception {
        Host host = Host.fresh("world-decay");
        host.run(Host.OAK);
        List<List<BlockPos>> landings = new ArrayList<>();
        TreeLandCallbacks.register((level, anchor, direction, logs, leaves) -> {
            // TreeLandCallbacks keeps listeners in a static list across tests, so each listener
            // filters by its own server's overworld to ignore other hosts' landings.
            if (level == host.server.overworld()) {
                landings.add(leaves);
            }
        });
        host.run("break 3 65 0", "tick 40");
        List<BlockPos> leaves = landings.get(0);
        assertFalse(leaves.isEmpty());
        // Each reported position really holds a placed leaf with distance 7 and persistent=false.
        leaves.forEach(pos -> assertTrue(host.block(pos.getX(), pos.getY(), pos.getZ()).startsWith("minecraft:oak_leaves[distance=7,persistent=false]")));
        BlockPos kept = leaves.get(0);
        // Replacing one leaf with stone checks that decay leaves a changed spot alone.
        host.run("/setblock " + kept.getX() + " " + kept.getY() + " " + kept.getZ() + " stone");
        // The landing tick already counts each leaf's delay (100 to 399 ticks) down once.
        host.run("tick 98");
        // After 1 + 98 = 99 countdowns no leaf has reached the smallest delay of 100.
        assertTrue(host.block(leaves.get(1).getX(), leaves.get(1).getY(), leaves.get(1).getZ()).startsWith("minecraft:oak_leaves"));
        String printed = host.run("tick 302");
        // 302 more ticks bring the count to 401, past the largest delay of 399, so every leaf but
        // the stone spot has dropped one leaf item.
        assertEquals(leaves.size() - 1, printed.split("\\(1 minecraft:oak_leaves\\)", -1).length - 1);
        leaves.stream().skip(1).forEach(pos -> assertEquals("minecraft:air", host.block(pos.getX(), pos.getY(), pos.getZ())));
        assertEquals("minecraft:stone", host.block(kept.getX(), kept.getY(), kept.getZ()));
    }

    @Test
    void listenersHearALandingForcedFromCodeInAGivenDirection() throws Exception {
        Host host = Host.fresh("world-callback");
        host.run("/fill 3 64 0 3 68 0 oak_log");
        List<String> heard = new ArrayList<>();
        TreeLandCallbacks.register((level, anchor, direction, logs, leaves) -> {
            if (level == host.server.overworld()) {
                heard.add(anchor + " " + direction + " " + logs.stream().map(BlockPos::getZ).sorted().toList());
            }
        });
        // The direction comes from the argument rather than a player; the listener hears the stump
        // 3 64 0 as anchor and four logs at z -4 to -1.
        assertTrue(TreeCutManager.forceFallInDirection(host.server.overworld(), new BlockPos(3, 66, 0), Direction.NORTH));
        host.run("tick 40");
        assertEquals(List.of("3 64 0 NORTH [-4, -3, -2, -1]"), heard);
    }

    @Test
    void aFallingTreeAndStrikeCountsSurviveARestart() throws Exception {
        Host host = Host.fresh("world-restart");
        host.run(Host.OAK);
        // The first tree, at z 10, is felled and its log at 5 64 10 struck once.
        host.run("/fill 3 64 10 3 68 10 oak_log", "/tp 0 64 10 -90 0", "break 3 65 10", "tick 40", "break 5 64 10");
        // The second tree is 20 ticks into its fall when the server stops.
        host.run("/tp 0 64 0 -90 0", "break 3 65 0", "tick 20");
        host = host.restart();
        host.run("tick 20");
        // After the restart the fall finishes in the remaining 20 ticks, so its progress was
        // saved.
        assertEquals("minecraft:oak_log[axis=x]", host.block(7, 64, 0));
        host.run("/give iron_axe");
        // The saved strike count carries over, so the next strike is 2 of 3.
        assertTrue(host.run("break 5 64 10").contains("strike 2 of 3."));
    }
}
