/*
 * Runs a Runnable once after a delay, keyed by an action string, by pairing a dynamically
 * registered broadcast receiver with an alarm from AlarmHelper. setAlarmTask first cancels any
 * task under the same action. It then registers a receiver, arms the alarm and records the
 * receiver in the shared map. When the alarm broadcast arrives, the receiver posts the task to a
 * handler on the common looper and cancels its own entry. cancelAlarmTask removes the map entry,
 * cancels the alarm and unregisters the receiver.
 */
package shark;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.tencent.tmf.shark.api.Shark;

import java.util.concurrent.ConcurrentHashMap;

import skahr.BaseReceiver;

public class AlarmTaskManager
{
    /**
     * Maps each action to its live receiver. This map is how cancelAlarmTask finds the receiver to
     * unregister, so cancelling an action with no entry does nothing.
     */
    public ConcurrentHashMap<String, AlarmTaskReceiver> tasks = new ConcurrentHashMap();
    public Context context = Shark.getAppContext();
    public Handler handler = new Handler(ThreadPools.getCommonLooper());
    public AlarmHelper alarmHelper;

    public AlarmTaskManager(AlarmHelper alarmHelper)
    {
        this.alarmHelper = alarmHelper;
    }

    public void cancelAlarmTask(String action)
    {
        Logger2.info("AlarmTaskManager", "cancelAlarmTask, action: " + action);
        // Removal from the concurrent map is atomic, so of two cancels for one action only one
        // gets the receiver and unregisters it.
        AlarmTaskReceiver receiver = this.tasks.remove(action);
        if (receiver != null)
        {
            this.alarmHelper.cancelAlarm(this.context, action);
            try
            {
                this.context.unregisterReceiver(receiver);
            }
            catch (Throwable e)
            {
                Logger2.error("AlarmTaskManager", "[shark_e]cancelAlarmTask, exception: " + e);
            }
        }
    }

    public void setAlarmTask(String action, long delayMillis, Runnable task)
    {
        Logger2.info("AlarmTaskManager", "setAlarmTask, action: " + action + "  in " + delayMillis / 1000L + "s");
        try
        {
            this.cancelAlarmTask(action);
            AlarmTaskReceiver receiver = new AlarmTaskReceiver(action, task);
            IntentFilter intentFilter = new IntentFilter(action);
            // Senders must hold Shark's permission string to reach this receiver.
            // Android 14 refuses a receiver of app broadcasts registered without an export flag.
            if (Build.VERSION.SDK_INT >= 33)
                this.context.registerReceiver(receiver, intentFilter, Shark.getPermissionString(), null, Context.RECEIVER_NOT_EXPORTED);
            else
                this.context.registerReceiver(receiver, intentFilter, Shark.getPermissionString(), null);
            // Registering before arming puts the receiver in place by the time the broadcast can
            // be sent, even for a zero delay.
            this.alarmHelper.setAlarm(this.context, action, delayMillis);
            // Reusing an action first cancels and unregisters the old receiver, then replaces the map entry.
            this.tasks.put(action, receiver);
        }
        catch (Throwable e)
        {
            Logger2.error("AlarmTaskManager", "[shark_e]setAlarmTask, exception: " + e);
        }
    }

    // Runs the task on the handler once its alarm broadcast arrives, then drops the registration.
    public class AlarmTaskReceiver extends BaseReceiver
    {
        public String action = null;
        public Runnable task = null;

        public AlarmTaskReceiver(String action, Runnable task)
        {
            this.action = action;
            this.task = task;
        }

        @Override
        public void doOnRecv(Context context, Intent intent)
        {
            Logger2.info("AlarmTaskManager", "AlarmTaskReceiver.onReceive()");
            String action = intent.getAction();
            if (action == null)
                Logger2.info("AlarmTaskManager", "AlarmTaskReceiver.onReceive(), null == action");
            else if (this.action.equals(action))
            {
                if (this.task == null)
                    return;
                // Posting runs the task on the handler's looper rather than on the broadcast
                // callback. Cancelling afterwards clears the spent alarm and unregisters this
                // receiver, so each alarm runs its task once.
                AlarmTaskManager.this.handler.post(this.task);
                AlarmTaskManager.this.cancelAlarmTask(action);
            }
        }
    }
}
