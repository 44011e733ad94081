// Stand-in for the Oppo (Heytap) push SDK (com.heytap.msp.push), written from its callers in this repo.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/** No Heytap push service runs here: push is not supported and a registration fails. */
public class HeytapPushManager {

    public static void init(Context context, boolean needLog) {
    }

    public static boolean isSupportPush() {
        // Always false, unlike the real device check.
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(-1, null);
        }
    }

    public static void requestNotificationPermission() {
    }

    public static void getRegister() {
    }
}
