// Stand-in for OkGo (com.lzy.okgo), written from its callers in this repo; built on OkHttp.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class OptionsRequest<T> extends Request<T, OptionsRequest<T>> {

    public OptionsRequest(String url) {
        super("OPTIONS", url);
    }
}
