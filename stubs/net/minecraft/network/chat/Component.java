// Stand-in for Minecraft's Component: literal text, or a lang key with its values.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.locale.Language;

public record Component(String text, String key, Object[] args) {
    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    /** The text as a player reads it: a key is looked up, and its %s are filled with the values. */
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] values = Arrays.stream(args).map(String::valueOf).toArray();
        return String.format(Locale.ROOT, Language.getOrDefault(key), values);
    }
}
