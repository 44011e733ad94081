package com.tencent.tmf.profile.api;

/**
 * Receives the result of one setTagWithCallback call.
 */
public interface ISetTagCallback {
    /**
     * 设置标签回调
     *
     * @param code 错误码，0标识成功
     */
    public void onResult(int code);
}
