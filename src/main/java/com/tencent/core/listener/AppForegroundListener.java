package com.tencent.core.listener;

/**
 * App前后台监听
 */
public interface AppForegroundListener {
    /**
     * App前后台监听回调
     *
     * @param isForeground App是否在前台展示
     */
    void isForeground(boolean isForeground);
}
