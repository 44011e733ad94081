package com.tencent.tmf.hotpatch.api.controller.service;

import androidx.annotation.NonNull;

import com.tencent.tmf.hotpatch.api.Protocol.MHotFix.SCAndroidHotFixWrapper;
import com.tencent.tmf.utils.ValueCallback;

/**
 *
 * @Description: 网络请求网关
 */
public interface IPatchNetworkController {
    /**
     * 拉取补丁
     *
     * @param appId
     * @param trustMode
     * @param appVersion
     * @param responseCallback      异步回调
     */
    void onPull(
            int appId,
            int trustMode,
            @NonNull String appVersion,
            @NonNull ValueCallback<SCAndroidHotFixWrapper> responseCallback
    );

    /**
     * 拉取补丁
     *
     * @param appId
     * @param responseCallback 异步回调
     */
    void onPush(
            int appId,
            @NonNull ValueCallback<SCAndroidHotFixWrapper> responseCallback
    );
}
