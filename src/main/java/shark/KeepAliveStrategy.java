/*
 * Keeps a host's connection open on a time-of-day schedule. A list of policies, each with a start
 * second of the day, a keep duration and a close duration, decides when the connection is opened
 * and when it may be closed. Every scheduled step runs as a message on one handler, fed by alarms
 * whose broadcasts reach an inner receiver and by direct start, stop and send calls. A cycle opens
 * the connection, arms a close alarm after the keep time and arms the next cycle after keep plus
 * close. A shared reference count lets a cycle and a recent send each hold the connection, so it
 * closes only when both have released it.
 */
package shark;

import Protocol.MBase.KeepAlivePolicy;
import Protocol.MBase.SCSharkConf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import skahr.BaseReceiver;

public class KeepAliveStrategy {

    /**
     * Callbacks into the connection owner; getConfig supplies the builder defaults, the instance
     * key and the looper the handler runs on.
     */
    public interface ConnectionHost {

        void closeConnection();

        void openConnection();

        void ensureConnect();

        SharkImpl getConfig();
    }

    private static final String LOG_TAG = "KeepAliveStrategy";

    /**
     * Broadcast actions for cycle, close and send extension, each prefixed with the instance key
     * in the constructor, so instances with different keys get distinct actions.
     */
    public String cycleAction;
    public String closeAction;
    public String extendAction;
    public KeepAliveReceiver receiver;
    public Handler handler;
    public ISharkOutlet outlet;
    public ConnectionHost host;

    public SCSharkConf conf;
    /**
     * Set by startKeepAlive2 and cleared by stopKeepAlive2, so repeated starts only call
     * ensureConnect and a stop before any start does nothing.
     */
    public boolean running;

    public PowerManager powerManager;
    /**
     * Number of holders of the connection; markKeepAlive2 adds one, tryCloseConnectionAsync
     * removes one and closes the connection when the count reaches zero.
     */
    public AtomicInteger refCount = new AtomicInteger(0);
    /**
     * True while a send holds one reference taken in extendConnectOnSend2; it stops repeated sends
     * from adding more references and stops the same reference from being released twice.
     */
    public boolean keepConnection = false;

    /**
     * Runs when the send-extension timer fires; it does not release the reference itself but
     * queues MSG_ID_STOP_KEEP_AFTER_SEND five seconds later on the handler.
     */
    public Runnable alarmTask = new NamedRunnable() {

        @Override
        public void execute() {
            handler.sendEmptyMessageDelayed(MSG_ID_STOP_KEEP_AFTER_SEND, 1000 * 5);
            SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf][shark_alarm] keep after send timeout(by alarm), delay 5s by handler");
        }

    };

    public Context context = Shark.getAppContext();

    /**
     * alarmScheduler fires the cycle and close broadcasts; alarmTimer, built on it, runs alarmTask
     * under extendAction.
     */
    public AlarmHelper alarmScheduler;
    public AlarmTaskManager alarmTimer;

    /**
     * Policy times are kept in seconds; for example 15 minutes gives 900.
     */
    public static final int minutesToSeconds(int mins) {
        return mins * 60;
    }

    /**
     * For example hoursToSeconds(8) gives 28800, the start of the default policy's second period.
     */
    public static final int hoursToSeconds(int hours) {
        return minutesToSeconds(hours * 60);
    }

    /**
     * Handler message ids; MSG_ID_STOP_KEEP_AFTER_SEND only releases the send reference when
     * keepConnection is still set.
     */
    private static final int MSG_ID_EXE_RULE_OPEN = 1;
    private static final int MSG_ID_EXE_RULE_CLOSE = 2;
    private static final int MSG_ID_EXE_RULE_CYCLE = 3;
    private static final int MSG_ID_START_KEEP_ALIVE = 4;
    private static final int MSG_ID_STOP_KEEP_AFTER_SEND = 10;
    private static final int MSG_ID_STOP_KEEP_ALIVE = 5;

    public KeepAliveStrategy(ISharkOutlet eid, ConnectionHost connectionHost) {
        this.outlet = eid;
        this.host = connectionHost;

        SharkImpl config = connectionHost.getConfig();
        this.alarmScheduler = new AlarmHelper(config.builder.alarmType);
        this.alarmTimer = new AlarmTaskManager(alarmScheduler);
        try {
            // A failed lookup leaves powerManager null, which shouldKeepAlive2 treats as the
            // screen being on.
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        } catch (Throwable t) {
            powerManager = null;
        }

        String instanceKey = config.getInstanceKey();
        cycleAction = instanceKey + "_action.ka.cy";
        closeAction = instanceKey + "_action.ka.cl";
        extendAction = instanceKey + "_action.ka.ase";

        // All messages run on the config's looper, so the scheduled steps below execute one at a
        // time in the order they were queued.
        handler = new Handler(config.getOrCreateLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ID_EXE_RULE_OPEN:
                        SharkLogger.i(LOG_TAG,
                                "[shark_tcp_status][shark_conf] MSG_EXE_RULE_OPEN");
                        // Takes a reference before opening, so the later close alarm's release
                        // balances this open.
                        markKeepAlive2();
                        host.openConnection();
                        break;
                    case MSG_ID_EXE_RULE_CLOSE:
                        SharkLogger.i(LOG_TAG,"[shark_tcp_status][shark_conf] MSG_EXE_RULE_CLOSE");
                        // Only releases the cycle's reference; the connection stays open while a
                        // send still holds one.
                        tryCloseConnectionAsync();
                        break;
                    case MSG_ID_EXE_RULE_CYCLE:
                        SharkLogger.i(LOG_TAG,"[shark_tcp_status][shark_conf] MSG_EXE_RULE_CYCLE");
                        executeRule();
                        break;
                    case MSG_ID_START_KEEP_ALIVE:
                        startKeepAlive2();
                        break;
                    case MSG_ID_STOP_KEEP_ALIVE:
                        stopKeepAlive2();
                        break;
                    case MSG_ID_STOP_KEEP_AFTER_SEND:
                        // A message arriving after the flag was cleared does nothing; clearing it
                        // after the release lets the next send take a fresh reference.
                        if (keepConnection) {
                            SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf] keep after send timeout, tryCloseConnectionAsyn()");
                            tryCloseConnectionAsync();
                            keepConnection = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public final void startKeepAlive2() {
        if (running) {
            SharkLogger.i(LOG_TAG, "[shark_tcp_status][shark_fp]startKeepAlive(), already running, ensureConnect...");
            host.ensureConnect();
            return;
        }

        SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]startKeepAlive()");
        // register receiver
        if (receiver == null) {
            receiver = new KeepAliveReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(closeAction);
            filter.addAction(cycleAction);

            try {
                // Only broadcasters holding the permission from Shark.getPermissionString() can
                // reach this receiver when that string is non-null.
                // Android 14 refuses a receiver of app broadcasts registered without an export flag.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(receiver, filter,
                            Shark.getPermissionString(), null, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter,
                            Shark.getPermissionString(), null);
                }
            } catch (Throwable t) {
                SharkLogger.w(LOG_TAG,"[shark_w][shark_tcp][shark_conf]registerReceiver exception: " + t);
            }
        }
        // The first cycle runs right away through the handler; later cycles come from the cycle
        // alarm set in executeRule.
        handler.sendEmptyMessage(MSG_ID_EXE_RULE_CYCLE);
        running = true;

        if(!host.getConfig().builder.heartBeatEnable){
            SharkLogger.w(LOG_TAG,"[shark_w][shark_tcp][shark_hb_limit]doStartKeepAlive(), heart beat is not enable!");
        }
    }

    /**
     * stop keep alive
     */
    public final void stopKeepAlive2() {
        if (running == false)
            return;

        SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]stopKeepAlive()");

        // Pending cycle and close alarms and queued rule messages are cancelled first, so none
        // reopens the connection after the stop.
        cancelOldAction2();
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
            } catch (Throwable t) {
                SharkLogger.w(LOG_TAG,"[shark_w][shark_tcp][shark_conf]unregisterReceiver exception: " + t);
            }
        }
        // Releases the cycle's reference; a send still holding one keeps the connection open until
        // its own timer expires.
        tryCloseConnectionAsync();
        running = false;
    }

    /**
     * schedule stop keep alive, delay 100ms
     */
    public void scheduleStopKeepAlive() {
        // Removing a pending stop first makes several calls within 100 ms collapse into one stop.
        handler.removeMessages(MSG_ID_STOP_KEEP_ALIVE);
        handler.sendEmptyMessageDelayed(MSG_ID_STOP_KEEP_ALIVE, 100);
    }

    /**
     * schedule start keep alive, delay 100ms
     */
    public void scheduleStartKeepAlive() {
        // Removing a pending start first makes several calls within 100 ms collapse into one
        // start.
        handler.removeMessages(MSG_ID_START_KEEP_ALIVE);
        handler.sendEmptyMessageDelayed(MSG_ID_START_KEEP_ALIVE, 100);
    }


    /**
     * Clears every scheduled rule step so executeRule can replace the schedule without duplicate
     * alarms; the send-extension timer is left running.
     */
    public final void cancelOldAction2() {
        SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]cancelOldAction()");
        alarmScheduler.cancelAlarm(context, closeAction);
        alarmScheduler.cancelAlarm(context, cycleAction);
        handler.removeMessages(MSG_ID_EXE_RULE_CLOSE);
        handler.removeMessages(MSG_ID_EXE_RULE_CYCLE);
        handler.removeMessages(MSG_ID_EXE_RULE_OPEN);
    }

    /**
     * Turns alarm broadcasts into handler messages, so rule steps run on the handler's looper
     * rather than in the receiver.
     */
    public class KeepAliveReceiver extends BaseReceiver {

        @Override
        public void doOnRecv(Context context, Intent intent) {
            SharkLogger.i(LOG_TAG, "[shark_tcp][shark_conf]doOnRecv()");

            String action = intent.getAction();
            // only accept intents addressed to this app's package
            String pkg = intent.getPackage();

            // Intents with no explicit package, or with another app's package, are dropped before
            // the action is checked.
            if (action == null || pkg == null
                    || !pkg.equals(Shark.getAppContext().getPackageName())) {
                SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]KeepAliveReceiver.onReceive(), null action or from other pkg, ignore");
                return;
            }

            if (action.equals(cycleAction)) {
                handler.sendEmptyMessage(MSG_ID_EXE_RULE_CYCLE);
                return;
            }
            if (action.equals(closeAction)) {
                handler.sendEmptyMessage(MSG_ID_EXE_RULE_CLOSE);
                return;
            }
        }
    }

    /**
     * Returns the cached config. On the first call it loads one from the outlet and validates it,
     * or, when the outlet has none, builds one from the builder's defaults with the default policy
     * and no network or screen limits. Synchronized with onSharkConfPush2 so a push and a load do
     * not interleave.
     */
    public synchronized SCSharkConf getSharkConf() {
        // check the config
        if (conf != null)
            return conf;

        // load from outlet
        SCSharkConf config = outlet.onGetSharkConf();
        conf = config;
        if (conf != null) {
            ensureValid2(conf);
        } else {
            conf = new SCSharkConf();
            // init default values
            conf.interval = host.getConfig().builder.heartbeatIntervalSeconds;
            conf.userKeepAlive = host.getConfig().builder.keepAfterSendSeconds;
            conf.ports = new ArrayList<>();
            conf.policy = defaultPolicy();
            conf.connIfNotWifi = true;
            conf.connIfScreenOff = true;
            conf.reconnectInterval = host.getConfig().builder.delayReconnectSeconds;
            conf.delayOnNetworkChanging = host.getConfig().builder.delayOnConnectedSeconds;
        }
        return conf;
    }

    /**
     * increments the keep-alive reference count.
     */
    public final void markKeepAlive2() {
        // A negative count is reset to zero before counting, so the first reference always yields
        // 1.
        if (refCount.get() < 0)
            refCount.set(0);

        int ref = refCount.incrementAndGet();
        SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]markKeepAlive(), refCount: " + ref);
    }


    public void tryCloseConnectionAsync() {
        // Example: a cycle opened the connection (1) and a send extended it (2); the close alarm
        // leaves 1 and the connection stays, then the send timeout reaches 0 and closes it. A
        // count at or below zero is reset to 0, so extra releases do not accumulate.
        int ref = refCount.decrementAndGet();
        SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]tryCloseConnectionAsyn, refCount: " + ref);
        if (ref <= 0) {
            refCount.set(0);
            host.closeConnection();
        }
    }

    public void resetRefCount() {
        refCount.set(0);
    }

    /**
     * @return reference count.
     */
    public int getRefCount() {
        return refCount.get();
    }

    /**
     * returns true when scSharkConf allow
     * to be in ALIVE state.
     */
    @SuppressWarnings("deprecation")
    public boolean shouldKeepAlive2(String timing) {
        // With no config, keep stays true and the connection is allowed.
        boolean keep = true;

        SCSharkConf scSharkConf = getSharkConf();
        if (scSharkConf == null)
            return keep;

        // The loop runs once; break skips the remaining checks after the first one that fails.
        do {
            // network type 2 is wifi
            keep = scSharkConf.connIfNotWifi || NetworkUtil.getNetworkType() == 2;
            if (!keep) {
                SharkLogger.w(LOG_TAG,
                        "[shark_w][shark_tcp][shark_conf] shouldKeepAlive(), not allow in none wifi! timing: "
                                + timing);
                break;
            }

            // the screen counts as on when its state cannot be read
            boolean screenOn = true;
            if (powerManager != null) {
                try {
                    screenOn = powerManager.isScreenOn();
                } catch (Throwable t) {
                    screenOn = true;
                }
            }

            // Example: connIfScreenOff false with the screen off gives false; either the flag
            // being true or the screen being on gives true.
            keep = scSharkConf.connIfScreenOff || screenOn;
            if (!keep) {
                SharkLogger.w(LOG_TAG,
                        "[shark_w][shark_tcp][shark_conf] shouldKeepAlive(), not allow on screen off! timing: "
                                + timing);
                break;
            }
        } while (false);

        return keep;
    }

    /**
     * stores, saves and validates a pushed config.
     */
    public void onSharkConfPush2(SCSharkConf conf) {
        final SCSharkConf scSharkConf = conf;
        // A null push keeps the current config.
        if (scSharkConf == null) {
            SharkLogger.w(LOG_TAG,"[shark_w][shark_tcp][shark_conf]onSharkConfPush(), scSharkConf == null");
            return;
        }

        synchronized (this) {
            // The pushed config replaces the cache, is saved through the outlet, and is then
            // normalized in place by ensureValid2.
            this.conf = scSharkConf;
            this.outlet.onSaveSharkConf(scSharkConf);
            ensureValid2(this.conf);
        }
    }

    /**
     * (1) fixPolicy, check empty list, and add default value if empty to
     * conf.policy
     * (2) sort policy
     * (3) fix heart beat interval.
     * (4) log out result policy
     */
    public final void ensureValid2(SCSharkConf conf) {
        if (conf == null)
            return;

        // A null or empty policy list is replaced by the default three-period policy; a non-empty
        // one is sorted by start.
        if (conf.policy != null && conf.policy.size() > 0) {
            sortPolicy(conf.policy);

        } else {
            conf.policy = defaultPolicy();
        }
        // 小于30秒的心跳push直接无视，取30秒
        if (conf.interval <= 30) {
            conf.interval = 30;
        }
        // Zero or negative values fall back to the builder defaults; for example userKeepAlive 0
        // takes keepAfterSendSeconds.
        if (conf.userKeepAlive <= 0) {
           conf.userKeepAlive = host.getConfig().builder.keepAfterSendSeconds;
        }
        if (conf.reconnectInterval <= 0) {
            conf.reconnectInterval = host.getConfig().builder.delayReconnectSeconds;
        }
        if (conf.delayOnNetworkChanging <= 0) {
            conf.delayOnNetworkChanging = host.getConfig().builder.delayOnConnectedSeconds;
        }

        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf]------------- ensureValid() ---------------------");
        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf] hash : " + conf.hash);
        if (conf.info != null) {
            SharkLogger.i(LOG_TAG,"[shark_push][shark_conf] info.taskNo: " + conf.info.taskNo + " info.seqNo: "
                    + conf.info.seqNo);
        }
        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf] hb interval: " + conf.interval);
        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf] KeepAliveAfterSendInSeconds: " + conf.userKeepAlive);

        if (conf.policy != null) {
            SharkLogger.i(LOG_TAG,"[shark_push][shark_conf]scSharkConf.policy.size(): " + conf.policy.size());
            for (KeepAlivePolicy p : conf.policy) {
                SharkLogger.i(LOG_TAG,"[shark_push][shark_conf]start: " + p.start + " keepAlive: " + p.keep
                        + " connPan: " + p.close);
            }
        }
        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf] scSharkConf.connIfNotWifi: " + conf.connIfNotWifi);
        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf] scSharkConf.connIfScreenOff: " + conf.connIfScreenOff);
        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf] scSharkConf.reconnectInterval: " + conf.reconnectInterval);
        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf] scSharkConf.delayOnNetworkChanging: "
                + conf.delayOnNetworkChanging);
        SharkLogger.i(LOG_TAG,"[shark_push][shark_conf]-----------------------------------------------------------");
    }

    public static void sortPolicy(List<KeepAlivePolicy> policy) {
        if ((policy != null) && (policy.size() != 0)) {

            // When the first entry starts after 0, a copy starting at 0 is inserted, using the
            // keep and close of the list's final entry, so getCurrentPolicy finds a rule for the
            // early hours. Example: entries starting at 28800 and 54000 gain one at 0 copied from
            // the 54000 entry.
            if (policy.get(0).start > 0) {
                // add a policy starting at 0:00 with the values of the last one
                KeepAlivePolicy p = new KeepAlivePolicy();
                p.start = hoursToSeconds(0);
                KeepAlivePolicy last = policy.get(policy.size() - 1);
                p.keep = last.keep;
                p.close = last.close;
                policy.add(0, p);
            }

            // sort policy after checking it.
            try {
                // Sorts ascending by start second, the order getCurrentPolicy depends on; a sort
                // failure is logged and the list is left as it stood.
                Collections.sort(policy, new Comparator() {

                    public int compareByStart(KeepAlivePolicy p1, KeepAlivePolicy p2) {
                        return p1.start - p2.start;
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByStart(((KeepAlivePolicy) lhs), (KeepAlivePolicy) rhs);
                    }
                });

            } catch (Exception e) {
                SharkLogger.e(LOG_TAG, "[shark_w][shark_tcp][shark_conf]checkAndSort() exception: " + e, e);
            }
        }

    }

    /**
     * default policy:
     * from 00:00 keep 10 min, close 60 min;
     * from 08:00 keep 15 min, close 15 min;
     * from 15:00 keep 10 min, close 20 min.
     */
    public static ArrayList<KeepAlivePolicy> defaultPolicy() {
        // A new list is built on each call, so each config owns its own copy.
        ArrayList<KeepAlivePolicy> p = new ArrayList<KeepAlivePolicy>();
        KeepAlivePolicy p1 = new KeepAlivePolicy();
        p1.start = hoursToSeconds(0);
        p1.keep = minutesToSeconds(10);
        p1.close = minutesToSeconds(60);
        p.add(p1);

        KeepAlivePolicy p2 = new KeepAlivePolicy();
        p2.start = hoursToSeconds(8);
        p2.keep = minutesToSeconds(15);
        p2.close = minutesToSeconds(15);
        p.add(p2);

        KeepAlivePolicy p3 = new KeepAlivePolicy();
        p3.start = hoursToSeconds(15);
        p3.keep = minutesToSeconds(10);
        p3.close = minutesToSeconds(20);
        p.add(p3);

        return p;
    }

    public final KeepAlivePolicy getCurrentPolicy() {
        SCSharkConf conf = getSharkConf();
        List<KeepAlivePolicy> policys;
        if (conf == null || conf.policy == null || conf.policy.size() <= 0) {
            return null;
        }
        policys = conf.policy;

        KeepAlivePolicy ruleAtNow = null;
        int secondsOfDay = getSecondsOfDay();
        // Scans from the end for the last entry starting at or before now, which relies on
        // ascending order. Example with the default policy at 10:00 (36000 s): the 54000 entry is
        // skipped and the 28800 entry, with keep 900 and close 900, is chosen.
        for (int i = policys.size() - 1; i >= 0; --i) {
            KeepAlivePolicy policy = policys.get(i);
            if (policy.start <= secondsOfDay) {
                ruleAtNow = policy;
                break;
            }
        }
        if (ruleAtNow != null) {
            SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]getRuleAtNow(), fixed policy: " + "start hour: "
                    + (ruleAtNow.start / 3600) + " start: " + ruleAtNow.start + " keep: " + ruleAtNow.keep
                    + " close: " + ruleAtNow.close);
        }
        return ruleAtNow;
    }

    /**
     * Local wall-clock time as seconds since midnight, from 0 to 86399; for example 15:30:10 gives
     * 55810.
     */
    public final int getSecondsOfDay() {
        Calendar c = Calendar.getInstance();
        if (c == null) {
            return 0;
        }

        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60
                + c.get(Calendar.SECOND);
    }

    public final void executeRule() {

        KeepAlivePolicy rule = getCurrentPolicy();

        if (rule == null) {
            SharkLogger.w(LOG_TAG, "[shark_w][shark_tcp][shark_conf]no KeepAlivePolicy for current time!");
            return;
        }

        // Old alarms and queued steps are cleared so that only this cycle's schedule remains.
        cancelOldAction2();
        if (shouldKeepAlive2("execRule")) {
            handler.sendEmptyMessage(MSG_ID_EXE_RULE_OPEN);
            // Policy times are in seconds and alarms take milliseconds, so keep 600 gives a close
            // alarm in 600000 ms.
            alarmScheduler.setAlarm(context, closeAction, rule.keep * 1000);
            SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]now open connection, after " + rule.keep
                    + "s close connection");
        } else {
            SharkLogger.w(LOG_TAG,
                    "[shark_w][shark_tcp][shark_fp][shark_hb][shark_conf]execRule(), scSharkConf: "
                            + "donnot keepAlive!");
        }

        // The next cycle is armed even when keeping alive is not allowed, so the network and
        // screen checks run again later. For the default midnight rule this is (600 + 3600) * 1000
        // = 4200000 ms.
        alarmScheduler.setAlarm(context, cycleAction, (rule.keep + rule.close) * 1000);
        SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf]execRule(), next cycle in " + (rule.keep + rule.close)
                + "s");
    }

    public void extendConnectOnSend2(final int minKeepMillis) {
        // Runs on the handler, so keepConnection and the timer are changed in order with the other
        // scheduled steps.
        handler.post(new Runnable() {

            @Override
            public void run() {
                long keepAfterMillis = getSharkConf().userKeepAlive * 1000L;
                // The wait is the larger of userKeepAlive in milliseconds and minKeepMillis; for
                // example userKeepAlive 60 with minKeepMillis 30000 gives 60000.
                if (keepAfterMillis < minKeepMillis)
                    keepAfterMillis = minKeepMillis;

                if (keepConnection == false) {

                    SharkLogger.i(LOG_TAG,"[shark_tcp][shark_conf] extendConnectOnSend(), markKeepConnection()");
                    markKeepAlive2();
                    keepConnection = true;
                }

                SharkLogger.i(LOG_TAG,
                        "[shark_tcp][shark_conf] extendConnectOnSend(), reset alarm to keep alive for at least x senconds: "
                                + (keepAfterMillis / 1000));
                // The pending release and the old timer are cancelled, so each send restarts the
                // full wait.
                handler.removeMessages(MSG_ID_STOP_KEEP_AFTER_SEND);
                alarmTimer.cancelAlarmTask(extendAction);
                alarmTimer.setAlarmTask(extendAction, keepAfterMillis, alarmTask);
            }
        });

    }

}
