/*
 * Receives a request's outcome: a typed response or an error message.
 */
package com.tencent.could.component.common.net;

public interface NetCallback<T> {
    public void onSuccess(T response);
    public void onError(String message);
}
