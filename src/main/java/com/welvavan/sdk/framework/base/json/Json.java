package com.welvavan.sdk.framework.base.json;

import com.google.gson.Gson;

/**
 * JSON mapping over Gson: keys map one to one onto field names (private and inherited fields
 * included), static and transient fields are skipped, and classes without a no-arg constructor
 * are still instantiated.
 */
public final class Json {

    private static final Gson GSON = new Gson();

    private Json() {
    }

    /** Returns null for null or empty input; throws an unchecked exception on malformed JSON. */
    public static <T> T parseJsonObject(String json, Class<T> c) {
        return GSON.fromJson(json, c);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
