package com.tencent.core.jsapi.api;

import androidx.annotation.NonNull;

/**
 * The host implements this to run an H5 API by name and returns the result through the callback.
 */
public interface InvokeApiHandler {
    /**
     * 主动调用H5方法
     *
     * @param apiName  H5方法
     * @param params   参数
     * @param callback 主动调用h5回调
     */
    void invokeApi(@NonNull String apiName, String params, InvokeApiCallback callback);


    interface InvokeApiCallback {
        /**
         * 主动调用h5回调
         *
         * @param data params
         */
        default void response(String data) {
            response("null", data);
        }

        /**
         * 主动调用h5回调，error 非 "null" 时为失败
         */
        void response(String error, String data);
    }
}
