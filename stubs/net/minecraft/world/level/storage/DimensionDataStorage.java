// Stand-in for Minecraft's DimensionDataStorage: saved data by type, decoded from its file in the
// world folder on first use and written back through its codec when the server saves.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData cached = cache.get(type);
        if (cached == null) {
            Path file = file(type);
            try {
                // The dataFixType is ignored here; Minecraft upgrades old saved data through its
                // data fixer before decoding.
                cached = Files.exists(file) ? type.codec().decode(JsonParser.parseString(Files.readString(file))) : type.constructor().get();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            cache.put(type, cached);
        }
        return castTo(type, cached);
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> T castTo(SavedDataType<T> type, SavedData data) {
        return (T) data;
    }

    public void saveAndFlush() throws IOException {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            save(entry.getKey(), entry.getValue());
        }
    }

    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) throws IOException {
        if (data.isDirty()) {
            Path file = file(type);
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(type.codec().encode(castTo(type, data))));
            data.setDirty(false);
        }
    }

    private Path file(SavedDataType<?> type) {
        // The files here are JSON; Minecraft writes compressed NBT .dat files.
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }
}
