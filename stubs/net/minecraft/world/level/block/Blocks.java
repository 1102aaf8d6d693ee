// Stand-in for Minecraft's Blocks: every block that the mod names, and the flat world's ground.
// Registering a block registers its item too.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block.Shape;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Shape.AIR));
    public static final Block STONE = register("stone", new Block(Shape.SOLID));
    public static final Block DIRT = register("dirt", new Block(Shape.SOLID, BlockTags.DIRT));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Shape.SOLID, BlockTags.DIRT));
    public static final Block BEDROCK = register("bedrock", new Block(Shape.SOLID));

    public static final Block OAK_LOG = log("oak_log");
    public static final Block BIRCH_LOG = log("birch_log");
    public static final Block SPRUCE_LOG = log("spruce_log");
    public static final Block JUNGLE_LOG = log("jungle_log");
    public static final Block ACACIA_LOG = log("acacia_log");
    public static final Block DARK_OAK_LOG = log("dark_oak_log");
    public static final Block MANGROVE_LOG = log("mangrove_log");
    public static final Block CHERRY_LOG = log("cherry_log");
    public static final Block PALE_OAK_LOG = log("pale_oak_log");

    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock());
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock());
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock());
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock());
    public static final Block ACACIA_LEAVES = register("acacia_leaves", new LeavesBlock());
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", new LeavesBlock());
    public static final Block MANGROVE_LEAVES = register("mangrove_leaves", new LeavesBlock());
    public static final Block CHERRY_LEAVES = register("cherry_leaves", new LeavesBlock());
    public static final Block PALE_OAK_LEAVES = register("pale_oak_leaves", new LeavesBlock());
    public static final Block AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock());
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock());

    /**
     * These saplings have no stage property, unlike Minecraft's saplings.
     */
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock());
    public static final Block BIRCH_SAPLING = register("birch_sapling", new SaplingBlock());
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", new SaplingBlock());
    public static final Block JUNGLE_SAPLING = register("jungle_sapling", new SaplingBlock());
    public static final Block ACACIA_SAPLING = register("acacia_sapling", new SaplingBlock());
    public static final Block DARK_OAK_SAPLING = register("dark_oak_sapling", new SaplingBlock());
    public static final Block CHERRY_SAPLING = register("cherry_sapling", new SaplingBlock());
    public static final Block PALE_OAK_SAPLING = register("pale_oak_sapling", new SaplingBlock());
    public static final Block MANGROVE_PROPAGULE = register("mangrove_propagule", new SaplingBlock());
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new BambooSaplingBlock());

    /**
     * Vine and glow lichen get no per-direction face properties here, unlike Minecraft, where each
     * has one boolean per side.
     */
    public static final Block VINE = register("vine", new Block(Shape.REPLACEABLE));
    public static final Block COCOA = register("cocoa", new Block(Shape.PLANT));
    public static final Block GLOW_LICHEN = register("glow_lichen", new Block(Shape.REPLACEABLE));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(Shape.PLANT));
    public static final Block PALE_HANGING_MOSS = register("pale_hanging_moss", new Block(Shape.REPLACEABLE));
    public static final Block HANGING_ROOTS = register("hanging_roots", new Block(Shape.REPLACEABLE));
    public static final Block CAVE_VINES = register("cave_vines", new Block(Shape.PLANT));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(Shape.PLANT));

    private Blocks() {
    }

    private static Block log(String name) {
        return register(name, new Block(Shape.SOLID, BlockTags.LOGS).withDefault(BlockStateProperties.AXIS, Direction.Axis.Y));
    }

    /**
     * Here each block also gets an item under its own id, cocoa and cave vines included. In
     * Minecraft, Items registers items apart, and no item takes the id cocoa or cave_vines.
     */
    private static Block register(String name, Block block) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.ITEM, id, new Item(0));
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
