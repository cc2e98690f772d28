/*
 * Converts objects to and from JSON text with a single Gson instance, which Gson allows to be
 * shared across threads.
 */
package app.util3;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    /** Null for text that does not parse. */
    public static <T> T fromJson(String json, Type type) {
        try {
            // A null json gives null as well. Only syntax errors are caught; other Gson failures
            // propagate.
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
