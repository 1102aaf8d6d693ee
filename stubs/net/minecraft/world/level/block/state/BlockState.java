// Stand-in for Minecraft's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags().contains(tag);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.shape() == Block.Shape.AIR;
    }

    public boolean canBeReplaced() {
        return block.shape() == Block.Shape.AIR || block.shape() == Block.Shape.REPLACEABLE;
    }

    /**
     * This ignores level, position and face, so a solid block is sturdy on every side; Minecraft
     * checks the shape of each face.
     */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        return block.shape() == Block.Shape.SOLID;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.shape() == Block.Shape.SOLID ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public boolean canSurvive(Level level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public Iterable<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        // A property the state lacks gives null here, unlike Minecraft, which throws
        // IllegalArgumentException.
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!hasProperty(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + this);
        }
        // Each call builds a new state, and equals compares contents; Minecraft returns one shared
        // state per combination.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    /** Written as commands take it, such as minecraft:oak_log[axis=x]. */
    @Override
    public String toString() {
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        if (values.isEmpty()) {
            return id;
        }
        return id + values.entrySet().stream()
                .map(entry -> entry.getKey().getName() + "=" + entry.getValue())
                .sorted()
                .collect(Collectors.joining(",", "[", "]"));
    }
}
