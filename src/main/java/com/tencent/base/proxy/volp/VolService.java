/*
 * ARouter-discoverable marker service with no methods beyond IProxy.
 */
package com.tencent.base.proxy.volp;

import com.tencent.base.proxy.IProxy;

public interface VolService extends IProxy {
}
