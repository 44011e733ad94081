// Stand-in for OkGo (com.lzy.okgo), written from its callers in this repo; built on OkHttp.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super("POST", url);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    /** Adds a file part; the body is then multipart. */
    public PostRequest<T> params(String key, File file) {
        files.put(key, file);
        return this;
    }
}
