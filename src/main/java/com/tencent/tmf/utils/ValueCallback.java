package com.tencent.tmf.utils;

/**
 * Receives one asynchronous result.
 */
public interface ValueCallback<T> {
    /**
     * The interface places no rule on the value, so whether null can arrive depends on the API
     * that calls it.
     */
    void onResult(T value);
}
