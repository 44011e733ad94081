/*
 * Receives an asynchronous GUID result: a return code and the GUID.
 */
package com.tencent.tmf.shark.api;

public interface IGuidCallback {
    void onCallback(int retCode, String guid);
}
