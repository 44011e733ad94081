package com.tencent.tmf.shark.api;

/**
 * Result of a request relayed for another process: its pid and IPC seqNo come back with the raw
 * reply.
 */
public interface ISharkCallBackPro extends ISharkCallBack {
    /**
     * pid and ipcSeqNo route the reply back to the process that asked for it.
     */
    void onFinish(int pid, int ipcSeqNo, int seqNo, int cmdId, int retCode, int dataRetCode, byte[] resp, SharkExtra extra);
}
