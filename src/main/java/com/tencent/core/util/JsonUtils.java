package com.tencent.core.util;

import com.google.gson.JsonPrimitive;

public class JsonUtils {

    /**
     * The text escaped for use inside a JSON string literal (without the quotes).
     */
    public static String string2Json(String text) {
        // Strips the quotes that toString adds around the escaped text.
        String json = new JsonPrimitive(text).toString();
        return json.substring(1, json.length() - 1);
    }
}
