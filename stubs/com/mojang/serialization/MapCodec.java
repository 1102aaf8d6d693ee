// Stand-in for DataFixerUpper's MapCodec: one named field of a record, required or with a default.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public record MapCodec<A>(Codec<A> codec, String name, boolean optional, A defaultValue) {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public A read(JsonObject object) {
        JsonElement element = object.get(name);
        if (element == null) {
            if (optional) {
                return defaultValue;
            }
            throw new IllegalStateException("No key " + name + " in " + object);
        }
        return codec.decode(element);
    }

    public void write(JsonObject object, A value) {
        // An optional field is written even when it holds its default, which DataFixerUpper leaves
        // out.
        object.add(name, codec.encode(value));
    }
}
