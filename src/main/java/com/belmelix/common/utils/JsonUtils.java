/*
 * Provides a shared Gson instance with lenient adapters for booleans and integers, plus helpers
 * that parse JSON into objects, lists and sets. BooleanTypeAdapter reads booleans from numbers and
 * strings as well, and IntegerTypeAdapter truncates fractional values. JSON that encodes these
 * types loosely therefore still parses.
 */
package com.belmelix.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

public class JsonUtils {

    /**
     * Each adapter is registered for both the boxed and the primitive type, since Gson looks them
     * up separately. Gson is thread-safe, so one instance serves all callers.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(int.class, new IntegerTypeAdapter())
            .create();


    public static <T> String toJson(T obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * TypeToken.getParameterized keeps the element type, so elements are built as T rather than as
     * Gson's generic maps.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> classOfT) {
        Type type = TypeToken.getParameterized(List.class, classOfT).getType();
        return GSON.fromJson(json, type);
    }

    public static <T> Set<T> fromJsonSet(String json, Class<T> classOfT) {
        Type type = TypeToken.getParameterized(Set.class, classOfT).getType();
        return GSON.fromJson(json, type);
    }

    public static class BooleanTypeAdapter extends TypeAdapter<Boolean> {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            writeBoolean(out, value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            return readBoolean(in);
        }

        public void writeBoolean(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        /**
         * A nonzero number is true, and a fractional number such as 1.5 makes nextInt throw
         * NumberFormatException. A string is true for "true" and false for "false", ignoring case.
         * Any other string is parsed as an integer, so "1" gives true, "0" gives false and "yes"
         * throws NumberFormatException.
         */
        public Boolean readBoolean(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            Boolean value;
            switch (peek) {
                case NULL:
                    in.nextNull();
                    value = null;
                    break;
                case BOOLEAN:
                    value = in.nextBoolean();
                    break;
                case NUMBER:
                    value = in.nextInt() != 0;
                    break;
                case STRING:
                    String text = in.nextString();
                    // The && binds tighter than ||, so the integer parse runs only when the text
                    // is neither "true" nor "false".
                    value = "true".equalsIgnoreCase(text) || !"false".equalsIgnoreCase(text) && Integer.valueOf(text) != 0;
                    break;
                // Arrays and objects end up here.
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
            return value;
        }
    }

    public static class IntegerTypeAdapter implements JsonDeserializer<Integer>, JsonSerializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return readInt(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        /**
         * Tries getAsInt first, then truncates getAsFloat, so the string "12.7" fails integer
         * parsing and yields 12. Text that is neither throws JsonSyntaxException, which Gson
         * reports as a parse failure.
         */
        public Integer readInt(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Integer i;
            try {
                i = json.getAsInt();
            } catch (Exception e) {
                try {
                    i = (int) json.getAsFloat();
                } catch (Exception e2) {
                    throw new JsonSyntaxException(e2);
                }
            }
            return i;
        }
    }
}
