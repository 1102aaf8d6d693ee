/*
 * Reads block positions from the host's render command at the start and end of an eastward fall of
 * Host.OAK.
 */
package com.peltetix.realtreefelling;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RendererTest {
    @Test
    void aTreeFallingEastIsDrawnUprightThenLyingEast() throws Exception {
        Host host = Host.fresh("world-render");
        host.run(Host.OAK);
        host.run("break 3 65 0");
        String start = host.run("render 0");
        assertTrue(start.contains("[render] minecraft:oak_log[axis=y] at 3.50 65.50 0.50"), start);
        assertTrue(start.contains("[render] minecraft:oak_log[axis=y] at 3.50 68.50 0.50"));
        assertTrue(start.contains("[render] minecraft:oak_leaves[distance=7,persistent=false] at 5.50 68.50 2.50"));

        host.run("tick 39");
        String end = host.run("render 1");
        // Tipping east about 3.5 64 0.5 moves each centre's height onto +x: the log centred 4.5 up
        // ends at x 8.00, and the leaf 2 east ends 2 down, at 62.00.
        assertTrue(end.contains("[render] minecraft:oak_log[axis=y] at 5.00 64.00 0.50"), end);
        assertTrue(end.contains("[render] minecraft:oak_log[axis=y] at 8.00 64.00 0.50"));
        assertTrue(end.contains("[render] minecraft:oak_leaves[distance=7,persistent=false] at 8.00 62.00 2.50"));
    }
}
