package com.peltetix.realtreefelling.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.peltetix.realtreefelling.entity.FallingTreeEntity;
import com.peltetix.realtreefelling.physics.FallTransform;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a falling tree from its synced shape: each visual block at its offset from the stump,
 * leaves with the leaf state and the rest with the log state, turned about the stump's bottom
 * centre by the tilt toward the fall direction, so that at 90 degrees the trunk lies along it.
 */
public final class FallingTreeRenderer extends EntityRenderer<FallingTreeEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public FallingTreeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(FallingTreeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        final float yaw = FallTransform.rendererYaw(entity.fallDirection());
        final BlockState log = entity.visualLogState();
        final BlockState leaf = entity.visualLeafState();
        poseStack.pushPose();
        // The tilt about Z tips the tree toward -X, which the yaw turns toward the fall direction.
        // The opposite yaw first keeps each block's sideways offset on its own side.
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.ZP.rotationDegrees(entity.tilt(partialTick)));
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        for (final FallingTreeEntity.VisualBlock block : entity.visualBlocks()) {
            poseStack.pushPose();
            // The entity stands at the stump's bottom centre, and a block model spans 0 to 1.
            poseStack.translate(block.relative().getX() - 0.5D, block.relative().getY(), block.relative().getZ() - 0.5D);
            blockRenderer.renderSingleBlock(block.leaf() ? leaf : log, poseStack, buffers, packedLight);
            poseStack.popPose();
        }
        poseStack.popPose();
    }
}
