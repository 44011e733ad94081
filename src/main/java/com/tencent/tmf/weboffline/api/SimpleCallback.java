/*
 * Single-method callback through which OfflineManager's asynchronous helpers deliver one result.
 */
package com.tencent.tmf.weboffline.api;

public interface SimpleCallback<T> {
    void callback(T t);
}
