// Stand-in for Minecraft's InterpolationHandler: smooths a client entity's moves. The host's client
// reads the server's entities, so there is nothing to smooth.
package net.minecraft.world.entity;

public class InterpolationHandler {
    public void interpolate() {
    }
}
