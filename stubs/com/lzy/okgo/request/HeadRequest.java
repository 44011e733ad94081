// Stand-in for OkGo (com.lzy.okgo), written from its callers in this repo; built on OkHttp.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class HeadRequest<T> extends Request<T, HeadRequest<T>> {

    public HeadRequest(String url) {
        super("HEAD", url);
    }
}
