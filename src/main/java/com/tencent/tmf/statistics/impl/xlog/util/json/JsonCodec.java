/*
 * Converts objects to and from JSON through one Gson instance that all callers share; a null or
 * empty string gives null.
 */
package com.tencent.tmf.statistics.impl.xlog.util.json;

import com.google.gson.Gson;

public final class JsonCodec {

    private static final Gson GSON = new Gson();

    private JsonCodec() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
