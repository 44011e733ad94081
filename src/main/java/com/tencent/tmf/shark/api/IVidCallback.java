/*
 * Receives an asynchronous VID result: a return code and the VID.
 */
package com.tencent.tmf.shark.api;

public interface IVidCallback {
    void onCallback(int retCode, String vid);
}
