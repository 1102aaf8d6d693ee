// Stand-in for Minecraft's block state Property: a named value parsed from its text.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import java.util.function.Function;

public final class Property<T extends Comparable<T>> {
    private final String name;
    private final Function<String, T> parser;

    private Property(String name, Function<String, T> parser) {
        this.name = name;
        this.parser = parser;
    }

    public static Property<Boolean> bool(String name) {
        return new Property<>(name, Boolean::parseBoolean);
    }

    public static Property<Integer> integer(String name) {
        return new Property<>(name, Integer::parseInt);
    }

    public static <E extends Enum<E>> Property<E> enumeration(String name, Class<E> type) {
        return new Property<>(name, text -> Enum.valueOf(type, text.toUpperCase(Locale.ROOT)));
    }

    public String getName() {
        return name;
    }

    /**
     * Bad text throws here, or gives false for a bool property; Minecraft returns an empty
     * Optional instead.
     */
    public T parse(String text) {
        return parser.apply(text);
    }
}
