// Stand-in for Minecraft's BlockRenderDispatcher: a plain renderer that prints each block it draws
// with its state and where the pose puts the block's centre.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3f;

public final class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Vector3f centre = poseStack.last().pose().transformPosition(new Vector3f(0.5F, 0.5F, 0.5F));
        MinecraftServer.announce(String.format(Locale.ROOT, "[render] %s at %.2f %.2f %.2f", state, centre.x, centre.y, centre.z));
    }
}
