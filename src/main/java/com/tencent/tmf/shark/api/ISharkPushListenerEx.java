package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * ISharkPushListener with the push's SharkExtra, never null.
 */
public interface ISharkPushListenerEx {
    /**
     * Registered through registerSharkPushEx, which takes no flags.
     */
    Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, int cmdId, JceStruct push, SharkExtra extra);
}
