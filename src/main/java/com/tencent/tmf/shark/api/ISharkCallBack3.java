package com.tencent.tmf.shark.api;

/**
 * Result of a request with the reply's raw bytes.
 */
public interface ISharkCallBack3 extends ISharkCallBack {
    /**
     * This overloads the struct onFinish, and implementers must still provide both.
     */
    void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, byte[] resp);
}
