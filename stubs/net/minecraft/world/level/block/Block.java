// Stand-in for Minecraft's Block: a block type with its tags, its default property values and how
// solid it is.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final Shape shape;
    private final Set<TagKey<Block>> tags;
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private BlockState defaultState;

    @SafeVarargs
    public Block(Shape shape, TagKey<Block>... tags) {
        this.shape = shape;
        this.tags = Set.of(tags);
    }

    public <T extends Comparable<T>> Block withDefault(Property<T> property, T value) {
        defaults.put(property, value);
        return this;
    }

    public BlockState defaultBlockState() {
        if (defaultState == null) {
            defaultState = new BlockState(this, defaults);
        }
        return defaultState;
    }

    public Shape shape() {
        return shape;
    }

    public Set<TagKey<Block>> tags() {
        return tags;
    }

    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    @Override
    public Item asItem() {
        return BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(this));
    }

    /** The stand-in's loot: a block drops one of itself. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (!state.isAir()) {
            popResource(level, pos, new ItemStack(state.getBlock()));
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, stack));
    }

    /** AIR is empty; SOLID is a full cube with a sturdy top; REPLACEABLE and PLANT have no collision. */
    public enum Shape {
        AIR, SOLID, REPLACEABLE, PLANT
    }
}
