/*
 * Registers gamemaster-only commands that act on a circle around the calling player: felling every
 * detected tree toward one shared direction, deleting log blocks outright, planting saplings on a
 * grid, and inspecting, cancelling or forcing a single targeted fall. Command nodes only parse
 * arguments and route to the private static handlers, which scan block columns, pass trees to
 * TreeDetector and TreeCutManager, and report counts back to the source. The debug flag is the
 * only mutable state here; the debug subcommands write it and debug() reads it. The area handlers
 * report a failure and return 0 when the source is not a player.
 */
package com.peltetix.realtreefelling.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.peltetix.realtreefelling.config.TreeFellingConfig;
import com.peltetix.realtreefelling.cutting.TreeCutManager;
import com.peltetix.realtreefelling.detection.DetectedTree;
import com.peltetix.realtreefelling.detection.TreeDetector;
import com.peltetix.realtreefelling.persistence.FallenLogSavedData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Holds only static members; the private constructor below blocks instantiation, so everything
 * goes through register and debug().
 */
public final class TreeFellingCommands {

    /**
     * Defaults to false, is set only by "/treefelling debug on|off", and is read through debug();
     * it is a plain static field with no synchronisation.
     */
    private static boolean debug;

    /**
     * Lowercase names without the "minecraft:" prefix, checked by resolveSapling before any
     * registry lookup, so short forms such as "darkoak" or "propagule" resolve even though no
     * block has that id; Map.ofEntries throws at class load if a key is repeated.
     */
    private static final Map<String, Block> SAPLING_ALIASES = Map.ofEntries(
            Map.entry("oak", Blocks.OAK_SAPLING),
            Map.entry("oak_sapling", Blocks.OAK_SAPLING),
            Map.entry("birch", Blocks.BIRCH_SAPLING),
            Map.entry("birch_sapling", Blocks.BIRCH_SAPLING),
            Map.entry("spruce", Blocks.SPRUCE_SAPLING),
            Map.entry("spruce_sapling", Blocks.SPRUCE_SAPLING),
            Map.entry("jungle", Blocks.JUNGLE_SAPLING),
            Map.entry("jungle_sapling", Blocks.JUNGLE_SAPLING),
            Map.entry("acacia", Blocks.ACACIA_SAPLING),
            Map.entry("acacia_sapling", Blocks.ACACIA_SAPLING),
            Map.entry("dark_oak", Blocks.DARK_OAK_SAPLING),
            Map.entry("darkoak", Blocks.DARK_OAK_SAPLING),
            Map.entry("dark_oak_sapling", Blocks.DARK_OAK_SAPLING),
            Map.entry("cherry", Blocks.CHERRY_SAPLING),
            Map.entry("cherry_sapling", Blocks.CHERRY_SAPLING),
            Map.entry("pale_oak", Blocks.PALE_OAK_SAPLING),
            Map.entry("paleoak", Blocks.PALE_OAK_SAPLING),
            Map.entry("pale_oak_sapling", Blocks.PALE_OAK_SAPLING),
            Map.entry("mangrove", Blocks.MANGROVE_PROPAGULE),
            Map.entry("mangrove_propagule", Blocks.MANGROVE_PROPAGULE),
            Map.entry("propagule", Blocks.MANGROVE_PROPAGULE),
            Map.entry("bamboo", Blocks.BAMBOO_SAPLING),
            Map.entry("bamboo_sapling", Blocks.BAMBOO_SAPLING));

    /**
     * Offers one short name per sapling type; since the argument is a greedy string, the builder's
     * remaining text is the whole argument, so matching works on the first word typed.
     */
    private static final SuggestionProvider<CommandSourceStack> SAPLING_SUGGESTIONS = (context, builder) -> {
        List<String> all = List.of("oak", "birch", "spruce", "jungle", "acacia", "dark_oak", "cherry", "pale_oak", "mangrove", "bamboo");
        return SharedSuggestionProvider.suggest(all, builder);
    };

    private TreeFellingCommands() {
    }

    /**
     * Builds the command trees; /secretfall, /fellall and /timber <radius> are interchangeable
     * entry points to secretFall, and the same two are repeated under /treefelling. Every radius
     * is limited to 1..200 by its argument type, and the direction word is optional, so each
     * radius node has its own executes for the no-direction case.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Od razu rejestrujemy TOP-LEVEL komendy gry
        var secretFallNode = Commands.literal("secretfall")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 200))
                        .executes(context -> secretFall(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "radius"),
                                null
                        ))
                        .then(Commands.argument("direction", StringArgumentType.word())
                                .executes(context -> secretFall(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius"),
                                        StringArgumentType.getString(context, "direction")
                                ))
                        )
                );

        // Same shape and handlers as secretfall, registered under a second name.
        var fellAllNode = Commands.literal("fellall")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 200))
                        .executes(context -> secretFall(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "radius"),
                                null
                        ))
                        .then(Commands.argument("direction", StringArgumentType.word())
                                .executes(context -> secretFall(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius"),
                                        StringArgumentType.getString(context, "direction")
                                ))
                        )
                );

        // The removelogs and reseed literals sit beside the bare radius argument; a word like
        // "removelogs" cannot parse as an integer, so the two branches do not compete.
        var timberNode = Commands.literal("timber")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("removelogs")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 200))
                                .executes(context -> removeLogs(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius")
                                ))))
                .then(Commands.literal("reseed")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 200))
                                .then(Commands.argument("spacing", IntegerArgumentType.integer(1, 64))
                                        .then(Commands.argument("saplings", StringArgumentType.greedyString())
                                                .suggests(SAPLING_SUGGESTIONS)
                                                .executes(context -> reseed(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "radius"),
                                                        IntegerArgumentType.getInteger(context, "spacing"),
                                                        StringArgumentType.getString(context, "saplings")
                                                ))))))
                // Wsparcie dla /timber <radius> [direction]
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 200))
                        .executes(context -> secretFall(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "radius"),
                                null
                        ))
                        .then(Commands.argument("direction", StringArgumentType.word())
                                .executes(context -> secretFall(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius"),
                                        StringArgumentType.getString(context, "direction")
                                ))
                        )
                );

        // Each top-level literal is registered separately, so each has its own requires check.
        dispatcher.register(secretFallNode);
        dispatcher.register(fellAllNode);
        dispatcher.register(timberNode);

        // Admin subcommands; inspect, preview, cancel and forcefall use getPlayerOrException
        // without catching, so a non-player source gets the exception's error instead of a custom
        // message.
        dispatcher.register(Commands.literal("treefelling")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("reload").executes(context -> {
                    // Re-reads the config file, then broadcasts the result to other operators
                    // because the second argument is true.
                    TreeFellingConfig.load();
                    context.getSource().sendSuccess(() -> Component.translatable("command.jdoes_realistic_tree_felling.reloaded"), true);
                    return 1;
                }))
                .then(Commands.literal("config").executes(context -> {
                    // Sends a fixed text that is not built from the loaded config.
                    context.getSource().sendSuccess(() -> Component.literal("Config: config/peterwolfs-realistic-tree-felling.json"), false);
                    return 1;
                }))
                .then(Commands.literal("debug")
                        .then(Commands.literal("on").executes(context -> {
                            // Both debug switches change the flag silently and send no feedback.
                            debug = true;
                            return 1;
                        }))
                        .then(Commands.literal("off").executes(context -> {
                            debug = false;
                            return 1;
                        })))
                .then(Commands.literal("inspect").executes(context -> inspect(context.getSource().getPlayerOrException())))
                .then(Commands.literal("preview").executes(context -> inspect(context.getSource().getPlayerOrException())))
                .then(Commands.literal("cancel").executes(context -> {
                    // Cancels whatever TreeCutManager tracks at the looked-at block, or at the
                    // player's own block when target falls back.
                    ServerPlayer p = context.getSource().getPlayerOrException();
                    TreeCutManager.cancel(p.level(), target(p));
                    return 1;
                }))
                .then(Commands.literal("forcefall").executes(context -> {
                    ServerPlayer p = context.getSource().getPlayerOrException();
                    // The boolean from forceFall becomes the command result, 1 on success and 0
                    // otherwise.
                    return TreeCutManager.forceFall(p.level(), p, target(p)) ? 1 : 0;
                }))
                .then(Commands.literal("secretfall")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 200))
                                .executes(context -> secretFall(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius"),
                                        null
                                ))
                                .then(Commands.argument("direction", StringArgumentType.word())
                                        .executes(context -> secretFall(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "radius"),
                                                StringArgumentType.getString(context, "direction")
                                        ))
                                )
                        )
                )
                .then(Commands.literal("fellall")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 200))
                                .executes(context -> secretFall(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius"),
                                        null
                                ))
                                .then(Commands.argument("direction", StringArgumentType.word())
                                        .executes(context -> secretFall(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "radius"),
                                                StringArgumentType.getString(context, "direction")
                                        ))
                                )
                        )
                )
        );
    }

    /**
     * Scans a vertical cylinder around the player for logs and starts one fall per tree found, all
     * toward the same direction; returns the number of trees started, which Brigadier uses as the
     * command result.
     */
    private static int secretFall(CommandSourceStack source, int radius, String directionStr) {
        ServerPlayer player;
        // getPlayerOrException throws for console or command-block sources; catching it lets the
        // command fail with a message instead.
        try {
            player = source.getPlayerOrException();
        } catch (Exception e) {
            source.sendFailure(Component.literal("Komenda może być wykonana tylko przez gracza."));
            return 0;
        }

        ServerLevel level = player.level();
        // Bazowy kierunek do powalenia, jest on identyczny dla wszystkich drzew!
        Direction direction = parseDirection(directionStr, player.getDirection());
        BlockPos center = player.blockPosition();

        // Repeats the argument bounds so the scan stays limited even if this method is reached
        // with another value.
        int clampedRadius = Math.clamp(radius, 1, 200);
        var visited = new HashSet<BlockPos>();
        int felledCount = 0;

        int minX = center.getX() - clampedRadius;
        int maxX = center.getX() + clampedRadius;
        int minZ = center.getZ() - clampedRadius;
        int maxZ = center.getZ() + clampedRadius;
        // The vertical window is fixed at 15 below and 35 above the player, cut to world limits;
        // at y=64 it covers 49..99.
        int minY = Math.max(level.getMinY(), center.getY() - 15);
        int maxY = Math.min(level.getMaxY(), center.getY() + 35);

        // With the radius capped at 200, rSq is at most 40000 and dx*dx+dz*dz at most 80000, so
        // int arithmetic cannot overflow.
        int rSq = clampedRadius * clampedRadius;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int dx = x - center.getX();
                int dz = z - center.getZ();
                // Keeps columns inside the circle: with radius 3, dx=2,dz=2 gives 8<=9 and is
                // scanned, dx=3,dz=1 gives 10 and is skipped.
                if (dx * dx + dz * dz <= rSq) {
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        // Blocks already claimed by an earlier detected tree are skipped, so a
                        // tree touched by many log positions starts only once.
                        if (visited.contains(pos)) continue;

                        BlockState state = level.getBlockState(pos);
                        // Only blocks in the logs tag are used as detection seeds; TreeDetector
                        // decides whether they form a tree.
                        if (state.is(BlockTags.LOGS)) {
                            Optional<DetectedTree> treeOpt = TreeDetector.detect(level, pos);
                            if (treeOpt.isPresent()) {
                                DetectedTree tree = treeOpt.get();
                                // Uniemozliwiamy wykrycie tego samego drzewa wielokrotnie dzięki oznaczeniu przebytych klocków
                                for (DetectedTree.TreeBlockData blockData : tree.blocks()) {
                                    // Block data holds offsets relative to the tree base, so each
                                    // is converted to an absolute position before being marked.
                                    visited.add(tree.base().offset(blockData.relative()));
                                }
                                // The base is added separately so it is skipped even if the block
                                // list has no zero offset.
                                visited.add(tree.base());

                                // Falls are started immediately inside the scan loop with the
                                // shared direction, so every tree in range drops the same way.
                                TreeCutManager.startFallWithDirection(level, player, tree, direction);
                                felledCount++;
                            }
                        }
                    }
                }
            }
        }

        // The lambda passed to sendSuccess needs an effectively final copy of the counter.
        final int count = felledCount;
        // The second argument true also broadcasts the summary to other operators.
        source.sendSuccess(() -> Component.literal("§a[Realistic Tree Felling]§r Tajna komenda wykonana! Powalono " + count + " drzew w promieniu " + clampedRadius + " bloków w kierunku " + direction.getName().toUpperCase() + "."), true);
        return felledCount;
    }

    /**
     * Replaces every log in the area with air, with no falling animation; returns the count
     * removed.
     */
    private static int removeLogs(CommandSourceStack source, int radius) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception e) {
            source.sendFailure(Component.literal("Komenda może być wykonana tylko przez gracza."));
            return 0;
        }

        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();
        int clampedRadius = Math.clamp(radius, 1, 200);
        int rSq = clampedRadius * clampedRadius;

        int minX = center.getX() - clampedRadius;
        int maxX = center.getX() + clampedRadius;
        int minZ = center.getZ() - clampedRadius;
        int maxZ = center.getZ() + clampedRadius;
        // The vertical window grows with the radius but never below 20 down and 40 up: radius 10
        // gives -20..+40, radius 50 gives -50..+50, both cut to world limits.
        int minY = Math.max(level.getMinY(), center.getY() - Math.max(clampedRadius, 20));
        int maxY = Math.min(level.getMaxY(), center.getY() + Math.max(clampedRadius, 40));

        // The record in FallenLogSavedData is dropped before the block is cleared, so no saved
        // entry remains for a position that is now air.
        var fallenData = FallenLogSavedData.get(level);
        int removed = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int dx = x - center.getX();
                int dz = z - center.getZ();
                if (dx * dx + dz * dz <= rSq) {
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        // Any block in the logs tag is removed, whether it came from a felled tree
                        // or not; leaves and other blocks stay.
                        if (state.is(BlockTags.LOGS)) {
                            // Usuwamy blok bez żadnego animowania — klocek znika natychmiast.
                            fallenData.remove(level.dimension(), pos);
                            // UPDATE_ALL notifies neighbours and sends the change to clients.
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                            removed++;
                        }
                    }
                }
            }
        }

        final int count = removed;
        source.sendSuccess(() -> Component.literal("§a[Realistic Tree Felling]§r Usunięto " + count + " kłód w promieniu " + clampedRadius + " bloków."), true);
        return removed;
    }

    /**
     * Plants one sapling per grid point inside the circle, picking a random type from the parsed
     * list for each point; returns how many were planted, while skipped counts the points that
     * failed a check.
     */
    private static int reseed(CommandSourceStack source, int radius, int spacing, String saplingRaw) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception e) {
            source.sendFailure(Component.literal("Komenda może być wykonana tylko przez gracza."));
            return 0;
        }

        // Any unknown token makes the whole list empty, so a single typo rejects the command
        // instead of planting a partial mix.
        List<Block> saplings = parseSaplings(saplingRaw);
        if (saplings.isEmpty()) {
            source.sendFailure(Component.literal("Nieprawidłowy typ sadzonki. Użyj np.: oak birch spruce dark_oak cherry mangrove."));
            return 0;
        }

        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();
        int clampedRadius = Math.clamp(radius, 1, 200);
        int clampedSpacing = Math.clamp(spacing, 1, 64);
        int rSq = clampedRadius * clampedRadius;

        int planted = 0;
        int skipped = 0;
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // Snaps the grid to world multiples of the spacing, with the double modulo handling
        // negatives: x=-7, spacing 5 gives -7%5=-2, (-2+5)%5=3, origin -10; x=12 gives origin 10,
        // so repeated runs hit the same points.
        int originX = center.getX() - ((center.getX() % clampedSpacing + clampedSpacing) % clampedSpacing);
        int originZ = center.getZ() - ((center.getZ() % clampedSpacing + clampedSpacing) % clampedSpacing);

        // Walks the square around the snapped origin in spacing steps; the circle test below is
        // measured from the player's real position, not from the origin.
        for (int x = originX - clampedRadius; x <= originX + clampedRadius; x += clampedSpacing) {
            for (int z = originZ - clampedRadius; z <= originZ + clampedRadius; z += clampedSpacing) {
                int dx = x - center.getX();
                int dz = z - center.getZ();
                if (dx * dx + dz * dz > rSq) continue;

                // This heightmap ignores leaves, so surfaceY is the first free block above the
                // highest non-leaf motion-blocking block, and planting goes on the ground under a
                // canopy rather than on top of it.
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Columns whose height falls outside the world's vertical range are counted as
                // skipped.
                if (surfaceY < level.getMinY() || surfaceY > level.getMaxY()) {
                    skipped++;
                    continue;
                }

                BlockPos placePos = new BlockPos(x, surfaceY, z);
                BlockState existing = level.getBlockState(placePos);
                // Air or replaceable blocks such as grass are overwritten; anything else at that
                // spot is left and counted as skipped.
                if (!existing.isAir() && !existing.canBeReplaced()) {
                    skipped++;
                    continue;
                }

                // Each point draws uniformly from the de-duplicated list, so "oak oak birch" still
                // gives an even oak/birch split.
                Block saplingBlock = saplings.get(random.nextInt(saplings.size()));
                BlockState saplingState = saplingBlock.defaultBlockState();
                // canSurvive checks the ground below for this sapling type, so saplings are not
                // placed on blocks they cannot stay on.
                if (!saplingState.canSurvive(level, placePos)) {
                    skipped++;
                    continue;
                }

                level.setBlock(placePos, saplingState, Block.UPDATE_ALL);
                planted++;
            }
        }

        final int count = planted;
        final int miss = skipped;
        // Lists the registry paths joined by commas; the list is non-empty here, so the "?"
        // fallback does not appear.
        final String types = saplings.stream()
                .map(block -> BuiltInRegistries.BLOCK.getKey(block).getPath())
                .reduce((a, b) -> a + ", " + b)
                .orElse("?");
        source.sendSuccess(() -> Component.literal("§a[Realistic Tree Felling]§r Zasadzono " + count + " sadzonek (pominięto " + miss + ") w promieniu " + clampedRadius + ", co " + clampedSpacing + " bloków. Typy: " + types + "."), true);
        return planted;
    }

    /**
     * Splits on runs of whitespace and keeps first-seen order without duplicates: "oak Oak
     * minecraft:oak_sapling" yields just the oak sapling. Blank or null input returns an empty
     * list, as does any token resolveSapling rejects.
     */
    private static List<Block> parseSaplings(String raw) {
        List<Block> result = new ArrayList<>();
        if (raw == null || raw.isBlank()) return result;
        for (String token : raw.trim().split("\\s+")) {
            if (token.isBlank()) continue;
            Block block = resolveSapling(token);
            if (block == null) return List.of(); // jeden zły → całość ignorujemy
            if (!result.contains(block)) result.add(block);
        }
        return result;
    }

    /**
     * Resolves one token to a sapling block, returning null when it names no acceptable block.
     * Matching is case-insensitive: "Minecraft:Birch" loses its prefix to "birch" and hits the
     * alias table; other tokens go through the block registry.
     */
    private static Block resolveSapling(String token) {
        String key = token.trim().toLowerCase(Locale.ROOT);
        if (key.startsWith("minecraft:")) {
            key = key.substring("minecraft:".length());
        }
        Block alias = SAPLING_ALIASES.get(key);
        if (alias != null) return alias;

        // A token with any namespace keeps it, so "othermod:x_sapling" is looked up under
        // othermod; a bare token is looked up under minecraft.
        String idString = token.contains(":")
                ? token.trim().toLowerCase(Locale.ROOT)
                : "minecraft:" + key;
        // tryParse returns null for ids with characters an identifier cannot hold, which rejects
        // the token rather than throwing.
        Identifier id = Identifier.tryParse(idString);
        if (id == null) return null;
        Optional<Block> optional = BuiltInRegistries.BLOCK.getOptional(id);
        if (optional.isEmpty()) return null;
        Block block = optional.get();
        if (block instanceof SaplingBlock
                || block instanceof BambooSaplingBlock) {
            return block;
        }
        // dopuszczamy bloki z nazwą zawierającą "sapling" lub "propagule" nawet jeśli klasa się różni
        String path = id.getPath();
        // Blocks of other classes are still accepted when their id path contains "sapling" or
        // "propagule", so a "minecraft:stone" token returns null.
        if (path.contains("sapling") || path.contains("propagule")) return block;
        return null;
    }

    /**
     * Accepts one letter or the full name of a horizontal direction, in any case and with
     * surrounding spaces; null, blank, up/down or unknown words all return the fallback without an
     * error.
     */
    private static Direction parseDirection(String input, Direction fallback) {
        if (input == null || input.isBlank()) return fallback;
        return switch (input.trim().toUpperCase()) {
            case "N", "NORTH" -> Direction.NORTH;
            case "S", "SOUTH" -> Direction.SOUTH;
            case "W", "WEST" -> Direction.WEST;
            case "E", "EAST" -> Direction.EAST;
            default -> fallback;
        };
    }

    /**
     * Runs detection at the looked-at block and reports block count, height and mass; the last two
     * message arguments are fixed strings, not values from the tree. Returns 1 when a tree is
     * found and 0 otherwise.
     */
    private static int inspect(ServerPlayer player) {
        BlockPos position = target(player);
        Optional<DetectedTree> tree = TreeDetector.detect(player.level(), position);
        if (tree.isEmpty()) {
            // The no-tree case reuses the no_session translation key.
            player.sendSystemMessage(Component.translatable("command.jdoes_realistic_tree_felling.no_session"));
            return 0;
        }
        DetectedTree detected = tree.get();
        player.sendSystemMessage(Component.translatable(
                "command.jdoes_realistic_tree_felling.inspect",
                detected.blocks().size(),
                detected.height(),
                detected.mass(),
                "away from player",
                "player facing"
        ));
        return 1;
    }

    /**
     * Ray-traces up to 8 blocks from the eyes with partial tick 0 and fluids ignored; a
     * BlockHitResult supplies its block position, and any other result type falls back to the
     * player's own block position.
     */
    private static BlockPos target(ServerPlayer player) {
        return player.pick(8.0D, 0.0F, false) instanceof BlockHitResult hit ? hit.getBlockPos() : player.blockPosition();
    }

    /**
     * Read-only access to the flag set by the debug subcommands.
     */
    public static boolean debug() {
        return debug;
    }
}
