package com.tencent.tmf.shark.api;

/**
 * Result of an HTTP proxy request; resp is null on failure.
 */
public interface ISharkCallBack2 {
    /**
     * cmdId and the codes follow ISharkCallBack; only the reply type differs.
     */
    void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, SharkHttpEntity resp);
}
