package com.tencent.core.listener;

/**
 * 热更新
 */
public interface CheckNeedUpdateApkListener {
    /**
     * 热更新
     */
    void onCheckListener(String isUpdate);
}
