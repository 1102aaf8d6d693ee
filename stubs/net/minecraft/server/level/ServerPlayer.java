// Stand-in for Minecraft's ServerPlayer: the host's one operator player, whose messages the host
// prints. On death it stands up again with full health where it is.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level) {
        super(EntityType.PLAYER, level);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        MinecraftServer.announce("[message] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        MinecraftServer.announce((actionBar ? "[action bar] " : "[message] ") + message.getString());
    }

    public void setGameMode(boolean creative) {
        getAbilities().instabuild = creative;
    }

    @Override
    protected void die() {
        MinecraftServer.announce("[entity] " + this + " died and respawns");
        health = MAX_HEALTH;
    }
}
