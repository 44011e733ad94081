package com.tencent.core.listener;

/**
 * 权限管理
 */
public interface OnPermissionResultListener {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFailure(String info);
}
