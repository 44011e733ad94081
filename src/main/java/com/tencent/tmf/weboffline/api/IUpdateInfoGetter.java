/*
 * Fetches update info for biz names asynchronously; setMask defaults to no-op.
 */
package com.tencent.tmf.weboffline.api;

import java.util.List;

public abstract class IUpdateInfoGetter {
    public abstract void getUpdateInfo(List<String> biDs, SimpleCallback<String> callback);
    public void setMask(int mask) {}
}
