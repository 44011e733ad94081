package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * A push as raw bytes with its SharkExtra, for relaying to another process.
 */
public interface ISharkPushListenerPro extends ISharkPushListener {
    /**
     * The push arrives as raw bytes, but the reply is still a JceStruct.
     */
    Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, int cmdId, byte[] push, SharkExtra extra);
}
