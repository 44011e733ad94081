// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), written from its callers in this repo.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/** No MiPush service runs here: a registration is never answered, so no regId arrives. */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
