// Stand-in for Minecraft's CommandSourceStack: who runs a command (the player or the console), and
// where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSourceStack {
    private static final int OPERATOR = 4;
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** A null player is the server console. Both are operators. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here", 0);
        }
        return player;
    }

    public boolean hasPermission(int level) {
        return level <= OPERATOR;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        MinecraftServer.announce("[command] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        MinecraftServer.announce("[failure] " + message.getString());
    }
}
