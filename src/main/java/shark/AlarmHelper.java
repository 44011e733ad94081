/*
 * Schedules and cancels one-shot broadcast alarms through the system AlarmManager. setAlarm builds
 * a broadcast Intent for the action, limited to this app's package, and arms it delayMillis from
 * now on the wall clock. cancelAlarm rebuilds an equal PendingIntent from the same action and
 * clears it. Failures in either method are logged, not thrown.
 */
package shark;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmHelper
{
    /**
     * Alarm type passed straight to AlarmManager.set. 0 is RTC_WAKEUP; any other value is kept but
     * logged as a warning.
     */
    public int alarmType;

    public AlarmHelper(int alarmType)
    {
        this.alarmType = alarmType;
        if (alarmType != 0)
            Logger2.warn("AlarmUtil", "[shark_w][shark_alarm_limit]AlarmUtil(), alarm type is not RTC_WAKEUP: " + this.alarmType);
    }

    public PendingIntent setAlarm(Context context, String action, long delayMillis)
    {
        Logger2.info("AlarmUtil", "setAlarm, action: " + action + " in " + delayMillis / 1000L + "s");
        PendingIntent pendingIntent = null;
        try
        {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            // Request code 0 and the same flags let cancelAlarm rebuild a matching PendingIntent from
            // the same action.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, immutableFlag());
            AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
            // The trigger time is absolute wall-clock time, so a delay of 30000 ms set at time T
            // fires at T + 30000.
            long triggerAtTime = System.currentTimeMillis() + delayMillis;
            alarmManager.set(this.alarmType, triggerAtTime, pendingIntent);
        }
        catch (Exception e)
        {
            Logger2.errorWithCause("AlarmUtil", "[shark_e]setAlarm, exception: ", e);
        }
        // This stays null only if an exception came before getBroadcast returned. A failure inside
        // set still returns the PendingIntent already built.
        return pendingIntent;
    }

    // Android 12 and later refuse a PendingIntent that says neither mutable nor immutable.
    private static int immutableFlag()
    {
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public void cancelAlarm(Context context, String action)
    {
        Logger2.info("AlarmUtil", "cancelAlarm, action: " + action);
        try
        {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, immutableFlag());
            AlarmManager alarmManager =(AlarmManager) context.getSystemService("alarm");
            alarmManager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            Logger2.error("AlarmUtil", "[shark_e]cancelAlarm, exception: " + e);
        }
    }
}
