package com.yunos.tv.edu.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson encoding and decoding.
 */
public class JsonUtils {
    /**
     * One shared Gson; Gson instances are thread-safe, so concurrent requests can use it.
     */
    private static final Gson GSON = new Gson();

    /**
     * Decodes json into the given type, a Class or a TypeToken's type. Malformed json throws
     * Gson's unchecked JsonSyntaxException.
     */
    public static <T> T decode(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String encode(Object object) {
        return GSON.toJson(object);
    }
}
