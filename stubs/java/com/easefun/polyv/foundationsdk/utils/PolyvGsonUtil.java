// Stand-in for the Polyv live SDK class PolyvGsonUtil (not served by any registry): parses JSON with Gson.
package com.easefun.polyv.foundationsdk.utils;

import com.google.gson.Gson;

public final class PolyvGsonUtil {

    private static final Gson GSON = new Gson();

    private PolyvGsonUtil() {
    }

    public static <T> T fromJson(Class<T> classOfT, String json) {
        return GSON.fromJson(json, classOfT);
    }
}
