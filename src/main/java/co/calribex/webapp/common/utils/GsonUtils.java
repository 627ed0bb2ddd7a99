package co.calribex.webapp.common.utils;

import com.google.gson.Gson;

/**
 * JSON to object with Gson; field names map as they are.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Throws Gson's unchecked JsonSyntaxException for malformed JSON and returns null for null or
     * empty text.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
