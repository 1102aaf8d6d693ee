// Stand-in for Minecraft's LivingEntity, also the plain living thing that /summon makes: health,
// hurt with a short invulnerable time after each hit, and death.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LivingEntity extends Entity {
    protected static final float MAX_HEALTH = 20.0F;
    protected float health = MAX_HEALTH;
    private int invulnerableTime;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    public void setInvulnerableTime(int ticks) {
        invulnerableTime = ticks;
    }

    @Override
    public void tick() {
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || invulnerableTime > 0) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        // Every hit within 10 ticks is refused. The game sets 20 ticks and still lets a stronger
        // hit through.
        invulnerableTime = 10;
        MinecraftServer.announce("[entity] " + this + " hurt by " + source + " for " + amount + ", health " + health);
        if (health <= 0.0F) {
            die();
        }
        return true;
    }

    protected void die() {
        MinecraftServer.announce("[entity] " + this + " died");
        // Removed at once, without the game's death animation.
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = (float) input.getDoubleOr("Health", MAX_HEALTH);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putDouble("Health", health);
    }
}
