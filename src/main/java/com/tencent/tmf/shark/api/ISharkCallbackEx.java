package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * ISharkCallBack with the reply's SharkExtra, never null.
 */
public interface ISharkCallbackEx {
    /**
     * Passed to IShark.sendSharkEx; it does not extend ISharkCallBack.
     */
    void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp, SharkExtra extra);
}
