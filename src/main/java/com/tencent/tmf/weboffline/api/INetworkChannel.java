package com.tencent.tmf.weboffline.api;

import com.qq.taf.jce.JceStruct;

/**
 * 网络通道抽象接口
 *
 */
@Deprecated
public interface INetworkChannel {

    /*
    * 从后台获得回包之后，使用该Callback返回后台结果
    */
    interface INetworkCallback {
        /**
         * Receives the backend result of a send call together with its return and failure codes.
         */
        void onFinish(int channelReturnCode, int sendRequestId, int failCode, int reqId, JceStruct response);
    }

    /*
    * iCmdType 命令类型
    *
    * request 请求包实例
    *
    * response 请求包返回的空包结构
    *
    * requestId  请求ID
    *
    * iTimeoutMillis 超时时间毫秒
    */
    void send(int iCmdType, final JceStruct request, JceStruct response,
              int requestId, final INetworkCallback callback, final long iTimeoutMillis);
}
