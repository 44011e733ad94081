package com.tencent.tmf.hotpatch.api;

import com.tencent.tmf.hotpatch.impl.ContextHolder;

import tmf.hotpatch.upgrade.HotpatchUpgradeManager;

/**
 * Starts the hot patch handling over conch commands.
 */
public class HotpatchPushService {
    public static void with(HotpatchPushConfig config) {
        // The context is normally set by HotpatchApplication; the downloads need it either way.
        if (ContextHolder.sContext == null) {
            ContextHolder.sContext = config.mContext;
        }
        HotpatchUpgradeManager.getInstance(config);
    }
}
