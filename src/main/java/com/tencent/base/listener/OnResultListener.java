/*
 * Generic result callback: onSuccess gets a typed result, onError a message string.
 */
package com.tencent.base.listener;

public interface OnResultListener<T> {
    void onSuccess(T result);

    void onError(String message);
}
