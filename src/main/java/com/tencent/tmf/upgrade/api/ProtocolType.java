package com.tencent.tmf.upgrade.api;

/**
 * 升级通道类型定义
 */
public class ProtocolType {
    // Conch通道
    public static final int PROTOCOL_TYPE_OLD = 0x0001;

    // Shark通道
    public static final int PROTOCOL_TYPE_NEW = 0x0002;
}
