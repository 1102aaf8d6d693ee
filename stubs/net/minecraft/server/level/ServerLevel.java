// Stand-in for Minecraft's ServerLevel: a flat overworld held as a map of the blocks that differ
// from its ground (bedrock at the bottom, stone, dirt, grass_block at y 63, air above), with its
// entities and saved data. It is saved to and loaded from the world folder.
package net.minecraft.server.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final int GROUND_Y = 63;

    private final MinecraftServer server;
    private final Path folder;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final DamageSources damageSources = new DamageSources();
    private final Random random = new Random();
    private int topY = GROUND_Y;

    public ServerLevel(MinecraftServer server, Path folder) {
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    public static BlockState ground(int y) {
        Block block = y < MIN_Y || y > GROUND_Y ? Blocks.AIR : y == MIN_Y ? Blocks.BEDROCK
                : y < 60 ? Blocks.STONE : y < GROUND_Y ? Blocks.DIRT : Blocks.GRASS_BLOCK;
        return block.defaultBlockState();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public Random getRandom() {
        return random;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    /**
     * Always true here; Minecraft's isLoaded is false where the chunk is not loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = changed.get(pos);
        return state != null ? state : ground(pos.getY());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        if (state.equals(ground(key.getY()))) {
            changed.remove(key);
        } else {
            changed.put(key, state);
            topY = Math.max(topY, key.getY());
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air here; Minecraft's removeBlock leaves the block's fluid, such as water from a
        // waterlogged block.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The first height above the top block that blocks motion, leaves left out. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type is ignored, so every call acts as MOTION_BLOCKING_NO_LEAVES, whichever type is
        // passed.
        for (int y = topY; y >= MIN_Y; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (!state.getCollisionShape(this, pos).isEmpty() && !state.is(BlockTags.LEAVES)) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /** The blocks that differ from the ground inside the box, lowest first. */
    public List<Map.Entry<BlockPos, BlockState>> changedBlocks(AABB box) {
        return changed.entrySet().stream()
                .filter(entry -> box.intersects(new AABB(entry.getKey())))
                .sorted(Comparator.comparing((Map.Entry<BlockPos, BlockState> entry) -> entry.getKey().getY())
                        .thenComparing(entry -> entry.getKey().getX()).thenComparing(entry -> entry.getKey().getZ()))
                .toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> entity.getBoundingBox().intersects(box) && filter.test(entity)).toList();
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Plays nothing and ignores except, volume and pitch, only printing the sound; Minecraft
        // sends it to nearby players.
        MinecraftServer.announce("[sound] " + sound.location() + " at " + pos);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        MinecraftServer.announce("[entity] added " + entity + " at " + entity.getX() + " " + entity.getY() + " " + entity.getZ());
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        entities.remove(entity);
        MinecraftServer.announce("[entity] removed " + entity);
    }

    /**
     * Only entities tick here; Minecraft's tick also advances time and weather and runs block
     * ticks.
     */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isAlive()) {
                entity.tick();
            }
        }
    }

    /** Parses a state as commands write it, such as oak_log[axis=x]. */
    public static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        Identifier id = Identifier.tryParse(bracket < 0 ? text : text.substring(0, bracket));
        BlockState state = BuiltInRegistries.BLOCK.getOptional(id == null ? Identifier.withDefaultNamespace("?") : id)
                .orElseThrow(() -> new IllegalArgumentException("Unknown block type '" + text + "'")).defaultBlockState();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=", 2);
                // An unknown property name is ignored here; Minecraft's block state parser fails
                // on it.
                for (Property<?> property : state.getProperties()) {
                    if (property.getName().equals(parts[0])) {
                        state = withParsedValue(state, property, parts[1]);
                    }
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withParsedValue(BlockState state, Property<T> property, String text) {
        return state.setValue(property, property.parse(text));
    }

    /** Writes the changed blocks, the entities other than players, and the saved data. */
    public void save() throws IOException {
        Files.createDirectories(folder);
        StringBuilder blocks = new StringBuilder();
        changed.forEach((pos, state) -> blocks.append(pos).append(' ').append(state).append('\n'));
        Files.writeString(folder.resolve("blocks.txt"), blocks);
        JsonArray saved = new JsonArray();
        for (Entity entity : entities) {
            if (!(entity instanceof Player)) {
                JsonObject json = new JsonObject();
                json.addProperty("id", entity.getType().toString());
                entity.saveWithoutId(new ValueOutput(json));
                saved.add(json);
            }
        }
        Files.writeString(folder.resolve("entities.json"), saved.toString());
        dataStorage.saveAndFlush();
    }

    /** Reads back what save wrote, when the world folder holds it. */
    public void load() throws IOException {
        Path blocks = folder.resolve("blocks.txt");
        if (Files.exists(blocks)) {
            for (String line : Files.readAllLines(blocks)) {
                String[] parts = line.split(" ", 4);
                setBlock(new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])),
                        parseState(parts[3]), Block.UPDATE_ALL);
            }
        }
        Path saved = folder.resolve("entities.json");
        if (Files.exists(saved)) {
            for (JsonElement element : JsonParser.parseString(Files.readString(saved)).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                // An unknown or unreadable id becomes a pig here through the registry default,
                // where Minecraft skips the entity.
                Entity entity = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.tryParse(json.get("id").getAsString())).create(this);
                entity.load(new ValueInput(json));
                addFreshEntity(entity);
            }
        }
    }
}
