/*
 * Common base for this app's ARouter services, adding a log tag that is also reachable through the
 * single COMPANION instance.
 */
package com.tencent.base.proxy;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IProxy extends IProvider {
    String TAG = "Proxy_Api";
    Companion COMPANION = Companion.$$INSTANCE;

    final class Companion {
        public static final String TAG = "Proxy_Api";
        public static final Companion $$INSTANCE = new Companion();

        private Companion() {}
    }
}
