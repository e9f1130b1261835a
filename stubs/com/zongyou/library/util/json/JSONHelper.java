// Working replacement of the outside library com.zongyou.library, written from the app's callers: JSON through Gson.
package com.zongyou.library.util.json;

import com.google.gson.Gson;

public class JSONHelper {
    private static final Gson GSON = new Gson();

    /** The object read from the JSON text; null for null or empty text. */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJSON(Object object) {
        return GSON.toJson(object);
    }
}
