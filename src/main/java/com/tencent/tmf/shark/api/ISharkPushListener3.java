package com.tencent.tmf.shark.api;

/**
 * A push as raw bytes; the reply is raw bytes too.
 */
public interface ISharkPushListener3 extends ISharkPushListener {
    /**
     * This overloads the struct form, and both must be implemented.
     */
    Triple<Long, Integer, byte[]> onRecvPush(int seqNo, long pushId, int cmdId, byte[] push);
}
