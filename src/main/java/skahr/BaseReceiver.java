/*
 * Broadcast receiver base that runs each onReceive through the subclass's doOnRecv inside a
 * catch-all, logging any throwable instead of letting it escape.
 */
package skahr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import shark.Logger2;

/**
 * A BroadcastReceiver whose doOnRecv may throw without bringing the process down.
 */
public abstract class BaseReceiver extends BroadcastReceiver {
    public abstract void doOnRecv(Context context, Intent intent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            doOnRecv(context, intent);
        } catch (Throwable e) {
            Logger2.error("BaseReceiver", "[shark_e]onReceive(): " + e, e);
        }
    }
}
