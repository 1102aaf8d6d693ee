// Stand-in for Minecraft's MinecraftServer, the host: one flat overworld with one operator player
// in survival at 0 64 0, the command dispatcher that the mods register into, server ticks, the
// player's block breaking as survival mining does it, and saving on stop. What happens is printed.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.commands.VanillaCommands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer {
    static {
        // Fills the vanilla registries before any lookup by id, as Minecraft's bootstrap does.
        List.of(Blocks.AIR, Items.STICK, EntityType.PIG, SoundEvents.WOOD_BREAK);
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerLevel overworld;
    private final ServerPlayer player;

    /** Loads what the world folder holds; the mods' main entrypoints must have run before. */
    public MinecraftServer(Path worldFolder) throws IOException {
        overworld = new ServerLevel(this, worldFolder);
        player = new ServerPlayer(overworld);
        player.setPos(0.5D, 64.0D, 0.5D);
        overworld.addFreshEntity(player);
        VanillaCommands.register(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
        overworld.load();
    }

    public static void announce(String line) {
        System.out.println(line);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public CommandSourceStack createCommandSourceStack(boolean fromPlayer) {
        return new CommandSourceStack(this, fromPlayer ? player : null);
    }

    /** Runs a command as the player, or as the console, and prints its result or its failure. */
    public int runCommand(String command, boolean fromPlayer) {
        try {
            int result = dispatcher.execute(command, createCommandSourceStack(fromPlayer));
            announce("[result] " + result);
            return result;
        } catch (CommandSyntaxException exception) {
            announce("[failure] " + exception.getMessage());
            return 0;
        }
    }

    /** The level's entities tick, then the end-of-level-tick listeners run. */
    public void tickServer() {
        overworld.tick();
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(overworld);
    }

    /** The break hook first; if it does not cancel, the block goes and, in survival, drops as an item. */
    public void breakBlock(BlockPos pos) {
        BlockState state = overworld.getBlockState(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(overworld, player, pos, state, null)) {
            announce("[break] " + state + " at " + pos + " cancelled");
            return;
        }
        overworld.removeBlock(pos, false);
        announce("[break] " + state + " at " + pos);
        if (!player.isCreative()) {
            Block.dropResources(state, overworld, pos);
        }
    }

    public void stop() throws IOException {
        overworld.save();
        announce("[server] saved and stopped");
    }
}
