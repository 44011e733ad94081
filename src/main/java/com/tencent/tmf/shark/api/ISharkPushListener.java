package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * A push of cmdId, decoded with the registered template. A returned Triple(pushId, cmdId, struct)
 * is sent back as the push's reply; null sends nothing.
 */
public interface ISharkPushListener {
    /**
     * The Long in the returned Triple is the pushId passed in, naming the push it answers.
     */
    Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, int cmdId, JceStruct push);
}
