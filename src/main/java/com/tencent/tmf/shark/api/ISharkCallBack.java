package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * Result of a request: its seqNo, the reply's cmd (request cmd + 10000), the channel's code, the
 * server's data code and the decoded reply (null on failure).
 */
public interface ISharkCallBack {
    /**
     * Check retCode before resp. For example, a reply to cmd 1200 arrives as cmdId 11200.
     */
    void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp);
}
