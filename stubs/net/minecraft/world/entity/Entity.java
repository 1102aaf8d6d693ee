// Stand-in for Minecraft's Entity: an id, a type, a position and facing, synced data, ticking and
// saving. Its box is the type's size around its feet.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class Entity {
    private static int nextId;

    private final int id = ++nextId;
    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData entityData;
    public boolean blocksBuilding;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private InterpolationHandler interpolation;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    /**
     * Empty here, so a plain Entity does nothing each tick, unlike the game's Entity.tick, which
     * runs its base tick.
     */
    public void tick() {
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    /** Follows the look ray from the eyes and returns the first block that is not air. */
    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        double eyeY = y + type.getHeight() * 0.9D;
        for (double step = 0.0D; step <= distance; step += 0.05D) {
            BlockPos pos = BlockPos.containing(x - Math.sin(yaw) * Math.cos(pitch) * step,
                    eyeY - Math.sin(pitch) * step, z + Math.cos(yaw) * Math.cos(pitch) * step);
            if (!level.getBlockState(pos).isAir()) {
                return new BlockHitResult(pos);
            }
        }
        // Samples the ray every 0.05 blocks and ignores partialTicks and hitFluids. A miss gives a
        // plain HitResult, where the game gives a BlockHitResult of type MISS.
        return new HitResult();
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isSpectator() {
        return false;
    }

    public void discard() {
        if (!removed) {
            removed = true;
            level.removeEntity(this);
        }
    }

    public boolean isClientAuthoritative() {
        return false;
    }

    protected boolean isLocalClientAuthoritative() {
        return false;
    }

    protected InterpolationHandler createInterpolationHandler() {
        return new InterpolationHandler();
    }

    public InterpolationHandler getInterpolation() {
        if (interpolation == null) {
            interpolation = createInterpolationHandler();
        }
        return interpolation;
    }

    public void saveWithoutId(ValueOutput output) {
        // Saves the position as PosX, PosY and PosZ and leaves rotation out, where the game writes
        // a Pos list plus rotation and motion.
        output.putDouble("PosX", x);
        output.putDouble("PosY", y);
        output.putDouble("PosZ", z);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        setPos(input.getDoubleOr("PosX", 0.0D), input.getDoubleOr("PosY", 0.0D), input.getDoubleOr("PosZ", 0.0D));
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return type + "#" + id;
    }
}
