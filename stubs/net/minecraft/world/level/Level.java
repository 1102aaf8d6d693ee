// Stand-in for Minecraft's Level: what blocks and entities ask of the world they are in.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private static final Identifier DIMENSION = Identifier.withDefaultNamespace("dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = Codec.STRING.xmap(
            text -> ResourceKey.create(DIMENSION, Identifier.tryParse(text)), key -> key.location().toString());

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public abstract boolean addFreshEntity(Entity entity);

    public abstract void removeEntity(Entity entity);

    public boolean isClientSide() {
        // Always false here, so every Level acts as the server side. A client level in the game
        // reports true.
        return false;
    }
}
