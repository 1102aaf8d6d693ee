// Stand-in for Minecraft's DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public final class DamageSources {
    public DamageSource fallingBlock(Entity entity) {
        return new DamageSource("fallingBlock", entity);
    }
}
