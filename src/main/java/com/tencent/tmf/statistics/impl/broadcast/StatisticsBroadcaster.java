/*
 * Forwards statistics calls from any process of the app to its main process over a broadcast,
 * where they are recorded through StatManager. The constructor registers a CommandReceiver only
 * when ProcessUtils2 reports the main process, so other processes can send but never receive. Each
 * send method packs one call into an intent whose "method" extra chooses the branch in onReceive,
 * and the other extras carry the arguments. Extra names and method strings must stay identical on
 * the sending and receiving sides, or the call is silently dropped.
 */
package com.tencent.tmf.statistics.impl.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.util.ProcessUtils2;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

import java.util.HashMap;

public class StatisticsBroadcaster {
    /**
     * Shared by the senders' intents and the receiver's filter; changing it on one side alone
     * stops delivery.
     */
    private static final String ACTION_STRING = "com.tencent.tmf.statistics";

    private Context context;
    private String appKey;
    /**
     * Stays null outside the main process, because only the main-process branch of the constructor
     * creates it.
     */
    private CommandReceiver receiver;

    public class CommandReceiver extends BroadcastReceiver {

        private CommandReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TMFStatLog.printD("onReceive");
            if (intent == null) {
                TMFStatLog.printD("Receiver intent == null");
                return;
            }

            // The literal is compared with equalsIgnoreCase, so a missing (null) or unknown method
            // matches no branch and the broadcast is ignored.
            String method = intent.getStringExtra("method");
            if ("trackBeginPage".equalsIgnoreCase(method)) {
                String pageName = intent.getStringExtra("pageName");
                // pageName is null if the sender left out the extra, and it is passed on as is.
                StatManager.trackBeginPage(context, pageName);
            } else if ("trackCustomKVEvent".equalsIgnoreCase(method)) {
                String eventId = intent.getStringExtra("eventId");
                // The cast assumes the sender put a HashMap here; an absent extra yields null,
                // which is forwarded unchanged.
                HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("map");
                HashMap<String, String> lbl = (HashMap<String, String>) intent.getSerializableExtra("lbl");
                // An absent hybridH5 extra reads as 0.
                int hybridH5 = intent.getIntExtra("hybridH5", 0);
                TMFStatLog.printD("METHOD_TRACK_CUSTOM_KVEVENT");
                StatManager.trackCustomKVEvent(context, eventId, map, lbl, hybridH5);
            } else if ("trackCustomKVTimeIntervalEvent".equalsIgnoreCase(method)) {
                String eventId = intent.getStringExtra("eventId");
                // An absent duration reads as 0, so the event is recorded with a zero interval.
                int duration = intent.getIntExtra("duration", 0);
                HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("map");
                HashMap<String, String> lbl = (HashMap<String, String>) intent.getSerializableExtra("lbl");
                int hybridH5 = intent.getIntExtra("hybridH5", 0);
                TMFStatLog.printD("METHOD_TRACK_CUSTOM_KVTIME_INTERVAL_EVENT");
                StatManager.trackCustomKVTimeIntervalEvent(context, eventId, duration, map, lbl, hybridH5);
            } else if ("setCustomUserId".equalsIgnoreCase(method)) {
                String customUserId = intent.getStringExtra("customUserId");
                HashMap<String, String> lbl = (HashMap<String, String>) intent.getSerializableExtra("lbl");
                int hybridH5 = intent.getIntExtra("hybridH5", 0);
                TMFStatLog.printD("METHOD_SET_CUSTOM_USERID");
                StatManager.setCustomUserId(context, customUserId, lbl, hybridH5);
            }
        }
    }


    public StatisticsBroadcaster(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
        if (isMainProcess()) {
            IntentFilter intentFilter = new IntentFilter(ACTION_STRING);

            receiver = new CommandReceiver();
            // On API 33 and above the receiver is registered as not exported, so only broadcasts
            // from the app itself are delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Only the app's own processes hold this signature permission (see the manifest).
                context.registerReceiver(receiver, intentFilter, context.getPackageName() + ".permission.TMF_STATISTICS", null);
            }
            TMFStatLog.printD("init, register receive finish");
        } else {
            TMFStatLog.printD("init, child process not register receive");
        }

    }

    public void sendCustomKvEvent(Context context, String eventId, HashMap<String, String> map, HashMap<String, String> lbl, int hybridH5) {
        Intent intent = new Intent(ACTION_STRING);
        // setPackage keeps the broadcast inside this app, so only its own receiver, the one
        // registered in the main process, gets it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "trackCustomKVEvent");
        intent.putExtra("eventId", eventId);
        intent.putExtra("map", map);
        intent.putExtra("lbl", lbl);
        intent.putExtra("hybridH5", hybridH5);
        // sendBroadcast is asynchronous, so this returns before the main process has recorded the
        // event.
        context.sendBroadcast(intent);
    }

    public boolean isMainProcess() {
        // Uses the context and appKey given to the constructor, not the context passed to the send
        // methods.
        return ProcessUtils2.isMainProcess(context, appKey);
    }

    public void sendCustomUserId(Context context, String customUserId, HashMap<String, String> lbl, int hybridH5) {
        Intent intent = new Intent(ACTION_STRING);
        intent.setPackage(context.getPackageName());
        // The value must match the setCustomUserId branch in onReceive.
        intent.putExtra("method", "setCustomUserId");
        intent.putExtra("customUserId", customUserId);
        intent.putExtra("lbl", lbl);
        intent.putExtra("hybridH5", hybridH5);
        context.sendBroadcast(intent);
    }

    public void sendTimeIntervalEvent(Context context, String eventId, int duration, HashMap<String, String> map, HashMap<String, String> lbl, int hybridH5) {
        Intent intent = new Intent(ACTION_STRING);
        intent.setPackage(context.getPackageName());
        // The value must match the time-interval branch in onReceive, which reads duration back
        // with a default of 0.
        intent.putExtra("method", "trackCustomKVTimeIntervalEvent");
        intent.putExtra("eventId", eventId);
        intent.putExtra("duration", duration);
        intent.putExtra("map", map);
        intent.putExtra("lbl", lbl);
        intent.putExtra("hybridH5", hybridH5);
        context.sendBroadcast(intent);
    }
}
