// Stand-in for Minecraft's DamageSource: the kind of damage and what dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity directEntity) {
    @Override
    public String toString() {
        return type + " (" + directEntity + ")";
    }
}
