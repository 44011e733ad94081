/*
 * Reads the active network on each broadcast rather than the intent's extras, and reports it as 1
 * or 0. The listener can be replaced at any time; broadcasts that arrive while it is null are
 * dropped.
 */
package conch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity receiver of the conch module: tells its listener 0 when offline, 1 when connected.
 */
public class UpdateInfo extends BroadcastReceiver {

    public interface NetworkListener {
        void onNetworkChanged(int status);
    }

    private NetworkListener listener;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service or no active network, the status is 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (listener != null) {
            // A network that exists but is not connected still reports 0.
            listener.onNetworkChanged(info != null && info.isConnected() ? 1 : 0);
        }
    }
}
