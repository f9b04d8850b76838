package com.drabedex.module.common.http;

import com.google.gson.Gson;

/** Gson in one place; a body that isn't the class's JSON throws. */
public class JsonParser {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }
}
