package com.peltetix.realtreefelling;

import com.peltetix.realtreefelling.config.TreeFellingConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the stand-in host as its start command does, on a world folder of the test's own, and
 * types console lines into it, returning what they printed.
 */
final class Host {
    /** An oak of 5 logs at 3 64 0 with a crown, and the player at 0 64 0 facing it (east) with an iron axe. */
    static final String[] OAK = {
        "/fill 1 67 -2 5 68 2 oak_leaves", "/fill 2 69 -1 4 69 1 oak_leaves", "/fill 3 64 0 3 68 0 oak_log",
        "/give iron_axe", "/tp 0 64 0 -90 0"
    };

    final MinecraftServer server;
    private final Path world;

    private Host(Path world) throws Exception {
        this.world = world;
        this.server = Main.start(world);
    }

    static Host fresh(String name) throws Exception {
        TreeFellingConfig.INSTANCE = new TreeFellingConfig();
        Path world = Path.of(name);
        if (Files.exists(world)) {
            try (Stream<Path> files = Files.walk(world)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        return new Host(world);
    }

    /** Stops the server, which saves the world, and starts it again on the same folder. */
    Host restart() throws Exception {
        run("stop");
        return new Host(world);
    }

    String run(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                Main.handle(server, line);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    String block(int x, int y, int z) {
        return server.overworld().getBlockState(new BlockPos(x, y, z)).toString();
    }
}
