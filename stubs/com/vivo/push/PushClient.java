// Stand-in for the vivo push SDK (com.vivo.push), written from its callers in this repo.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

/** No vivo push service runs here: push is not supported, turning it on fails, there is no regId. */
public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        // Fixed false here, whereas the vivo SDK reports whether the device supports its push.
        return false;
    }

    public void initialize() throws VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(-1);
        }
    }

    public String getRegId() {
        return null;
    }
}
