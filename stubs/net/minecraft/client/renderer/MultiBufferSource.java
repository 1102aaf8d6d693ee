// Stand-in for Minecraft's MultiBufferSource: where drawn vertices go; the host's draws are printed instead.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
