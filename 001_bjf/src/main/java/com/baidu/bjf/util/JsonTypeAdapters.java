package com.baidu.bjf.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Gson deserializers of the boxed number, boolean and character types, to register on a
 * {@link com.google.gson.GsonBuilder}. A JSON value that does not convert to the type fails with a
 * {@link JsonSyntaxException}, which is a {@link com.google.gson.JsonParseException}.
 */
public final class JsonTypeAdapters {

    public static final JsonDeserializer<Long> LONG_DESERIALIZER = new PrimitiveTypeAdapter<Long>() {
        protected Long convert(JsonElement json) {
            return json.getAsLong();
        }
    };

    public static final PrimitiveTypeAdapter<Integer> INTEGER_TYPE_ADAPTER = new PrimitiveTypeAdapter<Integer>() {
        protected Integer convert(JsonElement json) {
            return json.getAsInt();
        }
    };

    public static final PrimitiveTypeAdapter<Short> SHORT_TYPE_ADAPTER = new PrimitiveTypeAdapter<Short>() {
        protected Short convert(JsonElement json) {
            return json.getAsShort();
        }
    };

    public static final PrimitiveTypeAdapter<Byte> BYTE_TYPE_ADAPTER = new PrimitiveTypeAdapter<Byte>() {
        protected Byte convert(JsonElement json) {
            return json.getAsByte();
        }
    };

    public static final PrimitiveTypeAdapter<Float> FLOAT_TYPE_ADAPTER = new PrimitiveTypeAdapter<Float>() {
        protected Float convert(JsonElement json) {
            return json.getAsFloat();
        }
    };

    public static final PrimitiveTypeAdapter<Double> DOUBLE_TYPE_ADAPTER = new PrimitiveTypeAdapter<Double>() {
        protected Double convert(JsonElement json) {
            return json.getAsDouble();
        }
    };

    public static final PrimitiveTypeAdapter<Number> NUMBER_TYPE_ADAPTER = new PrimitiveTypeAdapter<Number>() {
        protected Number convert(JsonElement json) {
            return json.getAsNumber();
        }
    };

    public static final PrimitiveTypeAdapter<Boolean> BOOLEAN_TYPE_ADAPTER = new PrimitiveTypeAdapter<Boolean>() {
        protected Boolean convert(JsonElement json) {
            return json.getAsBoolean();
        }
    };

    public static final PrimitiveTypeAdapter<Character> CHARACTER_TYPE_ADAPTER = new PrimitiveTypeAdapter<Character>() {
        protected Character convert(JsonElement json) {
            String value = json.getAsString();
            if (value.length() != 1) {
                throw new JsonSyntaxException("Expecting character, got: " + value);
            }
            return value.charAt(0);
        }
    };

    private JsonTypeAdapters() {
    }

    /**
     * Reads a value through {@link #convert(JsonElement)}.
     * 
     * @param <T>
     *            a boxed number, boolean or character type
     */
    public abstract static class PrimitiveTypeAdapter<T> implements JsonDeserializer<T> {

        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return convert(json);
            } catch (JsonSyntaxException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new JsonSyntaxException(e);
            }
        }

        /**
         * @param json
         *            a JSON value other than null
         * @return the value as the adapter's type
         */
        protected abstract T convert(JsonElement json);
    }
}
