package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * The shark channel as the TMF modules use it: requests with their replies, pushes with their
 * acknowledgements, and the device ids.
 */
public interface IShark {
    void sendShark(int cmdId, JceStruct req, JceStruct resp, int flags, ISharkCallBack callBack);

    void sendShark(int cmdId, JceStruct req, JceStruct resp, int flags, ISharkCallBack callBack, long timeout);

    /**
     * Takes a SharkExtra for the request and hands the reply's back through ISharkCallbackEx.
     */
    void sendSharkEx(int cmdId, JceStruct req, JceStruct resp, int flags, ISharkCallbackEx callBack, long timeout, SharkExtra extra);

    void registerSharkPush(int cmdId, JceStruct push, int flags, ISharkPushListener listener);

    /**
     * Unlike registerSharkPush, this takes no flags.
     */
    void registerSharkPushEx(int cmdId, JceStruct push, ISharkPushListenerEx listener);

    /**
     * Answers the push pushId (received under seqNo) with a request of cmdId carrying result.
     */
    void sendSharkPushResult(int seqNo, long pushId, int cmdId, JceStruct result);

    String getGuid();

    void getGuidAsyn(IGuidCallback callback);

    void getVidAsyn(IVidCallback callback);
}
