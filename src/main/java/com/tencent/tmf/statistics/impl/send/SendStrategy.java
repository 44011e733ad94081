/*
 * Decides when the sender should run and triggers it through SendCallback. It keeps a running
 * count of unsent events, raised by onEventAdded and addEventCount and lowered by
 * removeEventCount, and checkSendStrategy compares that count with the configured batch size. The
 * configured strategy code and the smartReporting flag choose between sending at once, sending on
 * Wi-Fi, sending at a batch threshold, or sending on a repeating timer posted to the main looper.
 * A vid listener registered in the constructor reruns the check whenever a vid is reported.
 */
package com.tencent.tmf.statistics.impl.send;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.util.DeviceInfo;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class SendStrategy {
    
    private final Object lock = new Object();
    
    private SendCallback callback;
    
    /**
     * Events not yet sent; starts at the stored row count, and every change is made under lock.
     */
    private long eventCount;
    
    private AtomicBoolean periodRunning = new AtomicBoolean(false);
    
    private Context context = StatManager.context;
    
    private static final int MSG_PERIOD = 1;
    
    /**
     * Each period message triggers one send and re-posts itself, forming a repeating timer; e.g. a
     * 5-minute period gives 5 * 60 * 1000 = 300000 ms. A period of zero or less ends the chain at
     * the next tick.
     */
    private Handler handler = new Handler(
            Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long period = StatManager.config.getSendPeriodMinutes() * 60 * 1000;
            if (period > 0) {
                TMFStatLog.printD("period send");
                notifySend();
                handler.sendEmptyMessageDelayed(MSG_PERIOD, period);
            }
        }
    };
    
    public SendStrategy(int count) {
        eventCount = count;
        IdentityManager.getInstance().setListener(new IdentityManager.VidListener() {
            @Override
            public void onVid(String vid) {
                TMFStatLog.printD("EventSendStrategy vid callback");
                checkSendStrategy();
            }
        });
    }
    
    /**
     * Builds log text only; an unknown strategy code leaves nothing after "strategy = ".
     */
    private String describeConfig() {
        boolean smartReporting = StatManager.config.isSmartReporting();
        int strategy = StatManager.config.getSendStrategy();
        int batch = StatManager.config.getBatch();
        int period = StatManager.config.getSendPeriodMinutes();
        StringBuilder desc = new StringBuilder();
        desc.append("smartReporting = ").append(smartReporting)
                .append(", ").append("strategy = ");
        switch (strategy) {
        case 1:
            desc.append("INSTANT");
            break;
        case 2:
            desc.append("ONLY_WIFI");
            break;
        case 3:
            desc.append("PERIOD, ").append(period);
            break;
        case 4:
            desc.append("BATCH, ").append(batch);
            break;
        case 5:
            desc.append("NOT_SEND");
            break;
        default:
            break;
        }
        return desc.toString();
    }
    
    public void onEventAdded() {
        synchronized (lock) {
            eventCount ++;
        }
        TMFStatLog.printD("current eventNum = " + eventCount
                + ", " + describeConfig());
        checkSendStrategy();
    }
    
    private void notifySend() {
        if (callback != null) {
            callback.send();
        }
    }
    
    public void startPeriod() {
        // compareAndSet lets only the first caller post the initial period message, so repeated
        // checks don't stack timers.
        if (periodRunning.compareAndSet(false, true)) {
            long period = StatManager.config.getSendPeriodMinutes() * 60 * 1000;
            if (period > 0) {
                TMFStatLog.printD("start period");
                periodRunning.set(true);
                handler.sendEmptyMessageDelayed(MSG_PERIOD, period);
            }
        }
    }
    
    public void stopPeriod() {
        if (handler != null) {
            periodRunning.set(false);
            TMFStatLog.printD("stop period");
            // Removing queued period messages ends the repeating chain; clearing the flag lets a
            // later startPeriod begin it again.
            handler.removeMessages(MSG_PERIOD);
        }
    }
    
    public void updatePeriod() {
        long period = StatManager.config.getSendPeriodMinutes() * 60 * 1000;
        if (period > 0) {
            periodRunning.set(true);
            TMFStatLog.printD("update period");
            // The queued message is dropped first, so a single chain continues at the new period.
            handler.removeMessages(MSG_PERIOD);
            handler.sendEmptyMessageDelayed(MSG_PERIOD, period);
        }
    }
    
    public void checkSendStrategy() {
        int strategy = StatManager.config.getSendStrategy();
        // 5: NOT_SEND
        if (strategy == 5) {
            TMFStatLog.printD("not send");
            return;
        }
        // Smart reporting overrides strategies 2 to 4, but not INSTANT or NOT_SEND, which were
        // handled above.
        boolean smartReporting = StatManager.config.isSmartReporting();
        int batch = StatManager.config.getBatch();
        // 1: INSTANT
        if (strategy == 1) {
            notifySend();
            TMFStatLog.printD("instant send");
        } else if (smartReporting) {
            // 智能上报：WiFi 下立即发送，否则按批量及周期发送
            if (DeviceInfo.isWifiConnected(context)) {
                notifySend();
                TMFStatLog.printD("smart wifi send");
            } else {
                // A batch of zero or less disables the threshold; e.g. batch 20 sends once the
                // count reaches 20. The timer is started either way, so events off Wi-Fi still go
                // out periodically.
                if (batch > 0 && eventCount >= batch) {
                    TMFStatLog.printD("smart batch send");
                    notifySend();
                }
                startPeriod();
            }
        } else {
            switch (strategy) {
            case 4: // BATCH
                // Same threshold rule as in smart mode, but no timer is started here.
                if (batch > 0 && eventCount >= batch) {
                    TMFStatLog.printD("batch send");
                    notifySend();
                }
                break;
            case 2: // ONLY_WIFI
                if (DeviceInfo.isWifiConnected(context)) {
                    notifySend();
                    TMFStatLog.printD("only_wifi send");
                }
                break;
            case 3: // PERIOD
                startPeriod();
                break;
            default:
                break;
            }
        }
    }
    
    public void setCallback(SendCallback callback) {
        this.callback = callback;
    }
    
    public void addEventCount(int count) {
        synchronized (lock) {
            // Used to restore the count when an abandoned batch is put back, so the events count
            // toward the threshold again.
            eventCount += count;
        }
        TMFStatLog.printD("current eventNum = " + eventCount
                + ", " + describeConfig());
    }
    
    public void removeEventCount(int count) {
        synchronized (lock) {
            // Lowered when a batch is handed to the uploader, before its outcome is known.
            eventCount -= count;
        }
        TMFStatLog.printD("eventNum = " + eventCount
                + ", after dec " + count);
    }
    
    public interface SendCallback {
        void send();
    }
}
