// Stand-in for Minecraft's server Main, the host's console: the loader runs the mods' entrypoints,
// the server starts on the world folder, and each line read from standard input is a player's
// command (/...) or a host action: break, sneak, tick, show, suggest, console, render, stop.
package net.minecraft.server;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class Main {
    private static final AABB EVERYWHERE = new AABB(-3.0E7D, -64.0D, -3.0E7D, 3.0E7D, 320.0D, 3.0E7D);
    private static final EntityRendererProvider.Context RENDER_CONTEXT = new EntityRendererProvider.Context();
    private static final MultiBufferSource BUFFERS = new MultiBufferSource() {
    };
    private static final int FULL_BRIGHT = 0xF000F0;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of("world"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = input.readLine()) != null) {
            running = handle(server, line);
        }
        if (running) {
            server.stop();
        }
    }

    public static MinecraftServer start(Path worldFolder) throws Exception {
        FabricLoader.getInstance().launch();
        return new MinecraftServer(worldFolder);
    }

    /** Handles one console line; returns false after stop. */
    public static boolean handle(MinecraftServer server, String line) throws IOException {
        if (line.isBlank() || line.strip().startsWith("#")) {
            return true;
        }
        MinecraftServer.announce("> " + line);
        String[] words = line.strip().split(" +");
        // What follows the first word keeps a trailing space, which asks suggest for the next word.
        String rest = line.stripLeading().substring(words[0].length()).stripLeading();
        try {
            switch (words[0]) {
                case "break" -> server.breakBlock(blockPos(words));
                case "sneak" -> server.getPlayer().setShiftKeyDown(words[1].equals("on"));
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        server.tickServer();
                    }
                }
                case "show" -> show(server, words);
                case "suggest" -> server.getDispatcher()
                        .getCompletionSuggestions(rest.replaceFirst("^/", ""), server.createCommandSourceStack(true))
                        .forEach(suggestion -> MinecraftServer.announce("[suggestion] " + suggestion));
                case "console" -> server.runCommand(rest.replaceFirst("^/", ""), false);
                case "render" -> render(server, words.length > 1 ? Float.parseFloat(words[1]) : 0.0F);
                case "stop" -> {
                    server.stop();
                    return false;
                }
                default -> {
                    if (words[0].startsWith("/")) {
                        server.runCommand(line.strip().substring(1), true);
                    } else {
                        MinecraftServer.announce("[host] unknown input; use /command, break, sneak, tick, show, suggest, console, render or stop");
                    }
                }
            }
        } catch (RuntimeException exception) {
            MinecraftServer.announce("[host] cannot read '" + line + "': " + exception);
        }
        return true;
    }

    private static BlockPos blockPos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static void show(MinecraftServer server, String[] words) {
        BlockPos first = blockPos(words);
        BlockPos second = new BlockPos(Integer.parseInt(words[4]), Integer.parseInt(words[5]), Integer.parseInt(words[6]));
        AABB box = new AABB(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()),
                Math.max(first.getX(), second.getX()) + 1, Math.max(first.getY(), second.getY()) + 1, Math.max(first.getZ(), second.getZ()) + 1);
        server.overworld().changedBlocks(box).forEach(entry -> MinecraftServer.announce("[show] " + entry.getKey() + " " + entry.getValue()));
        for (Entity entity : server.overworld().getEntitiesOfClass(Entity.class, box, entity -> true)) {
            MinecraftServer.announce(String.format(Locale.ROOT, "[show] %s at %.2f %.2f %.2f%s", entity, entity.getX(), entity.getY(), entity.getZ(),
                    entity instanceof LivingEntity living ? " health " + living.getHealth() : ""));
        }
    }

    /** The client draws each entity that has a renderer once, posed at the entity's position. */
    private static void render(MinecraftServer server, float partialTick) {
        for (Entity entity : server.overworld().getEntitiesOfClass(Entity.class, EVERYWHERE, entity -> true)) {
            EntityRendererProvider<?> provider = EntityRendererRegistry.get(entity.getType());
            if (provider != null) {
                draw(provider.create(RENDER_CONTEXT), entity, partialTick);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Entity> void draw(EntityRenderer<E> renderer, Entity entity, float partialTick) {
        PoseStack poseStack = new PoseStack();
        poseStack.translate(entity.getX(), entity.getY(), entity.getZ());
        // The yaw is always 0, the pose is moved to the absolute position and the light is always
        // full; Minecraft passes the entity's interpolated yaw, offsets from the camera and uses
        // the light where the entity stands.
        renderer.render((E) entity, 0.0F, partialTick, poseStack, BUFFERS, FULL_BRIGHT);
    }
}
