/*
 * Client entrypoint that binds the falling-tree entity type to FallingTreeRenderer, built from
 * each renderer context.
 */
package com.peltetix.realtreefelling.client;

import com.peltetix.realtreefelling.RealTreeFellingMod;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

/**
 * The client entrypoint: gives the falling tree its renderer.
 */
public final class RealTreeFellingClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(RealTreeFellingMod.FALLING_TREE, FallingTreeRenderer::new);
    }
}
