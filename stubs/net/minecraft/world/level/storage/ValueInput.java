// Stand-in for Minecraft's ValueInput: named values read from a JSON object, with defaults.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public record ValueInput(JsonObject json) {
    public int getIntOr(String key, int fallback) {
        JsonElement value = json.get(key);
        // A value of the wrong type throws here; Minecraft gives the fallback.
        return value == null ? fallback : value.getAsInt();
    }

    public double getDoubleOr(String key, double fallback) {
        JsonElement value = json.get(key);
        return value == null ? fallback : value.getAsDouble();
    }

    public String getStringOr(String key, String fallback) {
        JsonElement value = json.get(key);
        return value == null ? fallback : value.getAsString();
    }
}
