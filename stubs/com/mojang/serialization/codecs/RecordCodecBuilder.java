// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec made of named fields, each read
// through its getter when encoding and handed to the constructor when decoding.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

/**
 * Encodes only to Gson JSON objects, where DataFixerUpper works through any DynamicOps and returns
 * a DataResult.
 */
public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void write(JsonObject object, O value) {
        field.write(object, getter.apply(value));
    }

    private static <O> Codec<O> codec(List<RecordCodecBuilder<O, ?>> fields, Function<JsonObject, O> constructor) {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            fields.forEach(field -> field.write(object, value));
            return object;
        }, json -> constructor.apply(json.getAsJsonObject()));
    }

    /**
     * Only groups of one or four fields exist here, where the library's Instance groups one to
     * sixteen.
     */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new P1<>(a);
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                                    RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(a, b, c, d);
        }
    }

    public record P1<O, A>(RecordCodecBuilder<O, A> a) {
        public Codec<O> apply(Instance<O> instance, Function<A, O> constructor) {
            return codec(List.of(a), json -> constructor.apply(a.field.read(json)));
        }
    }

    public record P4<O, A, B, C, D>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                    RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
        public Codec<O> apply(Instance<O> instance, Function4<A, B, C, D, O> constructor) {
            return codec(List.of(a, b, c, d), json -> constructor.apply(
                    a.field.read(json), b.field.read(json), c.field.read(json), d.field.read(json)));
        }
    }

    @FunctionalInterface
    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }
}
