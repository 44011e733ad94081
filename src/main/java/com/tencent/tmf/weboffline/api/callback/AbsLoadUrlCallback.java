/*
 * Update callback that also hears the URL once a load finishes.
 */
package com.tencent.tmf.weboffline.api.callback;

public abstract class AbsLoadUrlCallback implements IOfflineUpdateCallback {
    /**
     * 加载结束时回调
     *
     * @param url
     */
    public abstract void onFinish(String url);
}
