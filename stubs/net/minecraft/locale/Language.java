// Stand-in for Minecraft's Language: the English lines of the lang files that the host loaded.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> LINES = new HashMap<>();

    private Language() {
    }

    /** Reads assets/NAMESPACE/lang/en_us.json from the classpath, when it is there. */
    public static void load(String namespace) throws IOException {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(entry -> LINES.put(entry.getKey(), entry.getValue().getAsString()));
            }
        }
    }

    public static String getOrDefault(String key) {
        return LINES.getOrDefault(key, key);
    }
}
