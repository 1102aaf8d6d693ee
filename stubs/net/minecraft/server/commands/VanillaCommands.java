// Stand-in for the few vanilla commands a tester of the host needs: /setblock, /fill, /give (into
// the main hand), /tp, /gamemode and /summon (a plain living thing).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class VanillaCommands {
    private VanillaCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        add(dispatcher, "setblock", (source, args) -> {
            BlockPos pos = blockPos(args, 0);
            source.getServer().overworld().setBlock(pos, ServerLevel.parseState(args[3]), Block.UPDATE_ALL);
            return reply(source, "Changed the block at " + pos);
        });
        // No block-count limit, and every block counts as filled, unlike Minecraft's /fill.
        add(dispatcher, "fill", (source, args) -> {
            BlockState state = ServerLevel.parseState(args[6]);
            int count = 0;
            for (BlockPos pos : BlockPos.betweenClosed(blockPos(args, 0), blockPos(args, 3))) {
                source.getServer().overworld().setBlock(pos, state, Block.UPDATE_ALL);
                count++;
            }
            return reply(source, "Successfully filled " + count + " block(s)");
        });
        // Only the running player, with no target, and slot 0 is overwritten; Minecraft's /give
        // names targets and adds the items to the inventory.
        add(dispatcher, "give", (source, args) -> {
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(args[0]))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown item '" + args[0] + "'"));
            ItemStack stack = new ItemStack(item, args.length > 1 ? Integer.parseInt(args[1]) : 1);
            source.getPlayerOrException().getInventory().setItem(0, stack);
            return reply(source, "Gave " + stack + " to the player's main hand");
        });
        add(dispatcher, "tp", (source, args) -> {
            ServerPlayer player = source.getPlayerOrException();
            player.setPos(coordinate(args[0]), Double.parseDouble(args[1]), coordinate(args[2]));
            if (args.length > 4) {
                player.setRot(Float.parseFloat(args[3]), Float.parseFloat(args[4]));
            }
            return reply(source, "Teleported the player to " + player.getX() + " " + player.getY() + " " + player.getZ()
                    + ", facing " + player.getDirection().getName());
        });
        // Only creative and survival; Minecraft also has adventure and spectator.
        add(dispatcher, "gamemode", (source, args) -> {
            source.getPlayerOrException().setGameMode(switch (args[0]) {
                case "creative" -> true;
                case "survival" -> false;
                default -> throw new IllegalArgumentException("Unknown game mode '" + args[0] + "'");
            });
            return reply(source, "Set own game mode to " + args[0]);
        });
        // The position is required here; Minecraft's /summon defaults to the source's position and
        // also takes NBT.
        add(dispatcher, "summon", (source, args) -> {
            ServerLevel level = source.getServer().overworld();
            Entity entity = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(args[0]))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown entity '" + args[0] + "'")).create(level);
            entity.setPos(coordinate(args[1]), Double.parseDouble(args[2]), coordinate(args[3]));
            level.addFreshEntity(entity);
            return reply(source, "Summoned new " + entity);
        });
    }

    /** Every command takes the rest of the line, split into words; a bad word fails the command. */
    private static void add(CommandDispatcher<CommandSourceStack> dispatcher, String name, Action action) {
        // Each command takes one greedy string split on spaces, so ~ and ^ coordinates and
        // selectors are absent; Minecraft's commands use typed arguments.
        dispatcher.register(Commands.literal(name)
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("arguments", StringArgumentType.greedyString()).executes(context -> {
                    try {
                        return action.run(context.getSource(), StringArgumentType.getString(context, "arguments").trim().split(" +"));
                    } catch (RuntimeException exception) {
                        throw new CommandSyntaxException("Invalid /" + name + ": " + exception.getMessage(), 0);
                    }
                })));
    }

    private static BlockPos blockPos(String[] args, int first) {
        return new BlockPos(Integer.parseInt(args[first]), Integer.parseInt(args[first + 1]), Integer.parseInt(args[first + 2]));
    }

    /** As in Minecraft, a whole-number x or z means the centre of that block. */
    private static double coordinate(String text) {
        return text.contains(".") ? Double.parseDouble(text) : Integer.parseInt(text) + 0.5D;
    }

    private static int reply(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), true);
        return 1;
    }

    @FunctionalInterface
    private interface Action {
        int run(CommandSourceStack source, String[] args) throws CommandSyntaxException;
    }
}
