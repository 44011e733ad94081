// Stand-in for OkGo (com.lzy.okgo), written from its callers in this repo; built on OkHttp.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value, boolean isReplace) {
        if (isReplace || !urlParamsMap.containsKey(key)) {
            urlParamsMap.put(key, new ArrayList<>());
        }
        urlParamsMap.get(key).add(value);
    }
}
