// Stand-in for outside code whose package is not used here (its maker's): only the members the
// program calls, written for this project over Gson.
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * Binds JSON text to beans by their fields and back. As the library it stands in for does, a
 * String field takes any JSON value (an object or array as its JSON text), and numbers read
 * into untyped places (a raw Map) are Long when integral.
 */
public abstract class JSON {

    private static final TypeAdapter<String> LENIENT_STRING = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                return JsonParser.parseReader(in).toString();
            }
            if (token == JsonToken.BOOLEAN) {
                return String.valueOf(in.nextBoolean());
            }
            return in.nextString();
        }
    };

    /**
     * Untyped numbers come out Long or Double; fastjson gives Integer where an int fits, and
     * BigDecimal for decimals by default.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(String.class, LENIENT_STRING)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    public static <T> T parseObject(String text, Class<T> clazz) {
        return GSON.fromJson(text, clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return GSON.fromJson(text, type.getType());
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return (List<T>) GSON.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * Gson writes every non-transient field, private ones too, where fastjson uses public getters
     * and fields.
     */
    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }
}
