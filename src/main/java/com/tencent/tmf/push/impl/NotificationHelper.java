/*
 * Posts push messages as system notifications through one shared instance. Its constructor gets
 * the notification service and, on Android O and later, registers a single high-importance
 * channel. showNotification builds broadcast intents for click and dismissal, finds icons in
 * mipmap resources by name, posts the notification under an id derived from the time, then reports
 * whether notifications are currently enabled. The shared manager field is set by setupChannel and
 * read by the other methods, so a null manager is retried from the caller's context before
 * posting.
 */
package com.tencent.tmf.push.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tencent.tmf.push.api.TMFPushMessage;

public class NotificationHelper {

    /**
     * On Android O and later every notification is posted to this channel; setupChannel creates it
     * only if it is absent.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "tmf_push_channel";

    private NotificationManager notificationManager;
    /**
     * Static counter added to the current time so ids differ between calls made in the same
     * millisecond.
     */
    private static int incrementId = 0;

    /**
     * Reads PushGlobals.appContext when the holder's instance is created; if it is still null, the
     * manager stays unset until showNotification supplies a context.
     */
    private NotificationHelper() {
        setupChannel(PushGlobals.appContext);
    }

    public static NotificationHelper getInstance() {
        return Holder.getInstance();
    }

    /**
     * A null context returns early and leaves the manager unset; the existence check keeps an
     * existing channel, and any user changes to it, from being recreated.
     */
    private void setupChannel(Context context) {
        if (context == null) {
            return;
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = null;
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "消息推送", importance);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Starts at true, so versions before N, which lack the query, count as enabled; on O and later
     * a channel with importance NONE also counts as disabled. Any exception is logged and the
     * value reached so far is returned.
     */
    private boolean isNotificationEnabled() {
        boolean enabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                enabled = notificationManager.areNotificationsEnabled();
                Log.d("TMF_PUSH", "NC enable=" + enabled);
                if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        enabled = false;
                    }
                    Log.d("TMF_PUSH", "NC channel enable=" + enabled);
                }
            } catch (Throwable e) {
                Log.w("TMF_PUSH", "NC enable exception" + e.getMessage());
                e.printStackTrace();
            }
        }
        return enabled;
    }

    /**
     * 展示通知栏
     *
     * @param context
     * @param tmfPushMessage
     * @return 通知栏是否开启
     */
    public boolean showNotification(Context context, TMFPushMessage tmfPushMessage) {
        if (context == null || tmfPushMessage == null) {
            Log.e("TMF_PUSH", "ShowPushNotification with tmfPushMessage null! Please check the data.");
            return false;
        }
        // The long sum is narrowed to its low 32 bits, so the id may be negative; two calls in the
        // same millisecond T with counter values 0 and 1 get ids T and T+1 after narrowing.
        int notifyId = (int) (System.currentTimeMillis() + incrementId++);
        Log.i("TMF_PUSH", "notify_id=" + notifyId + "，mIncrementId=" + incrementId);
        Intent clickIntent = new Intent(context, TMFNCBroadcastReceiver.class);
        clickIntent.setAction("com.tencent.tmf.push.notification_clicked");
        clickIntent.putExtra("notify_id", notifyId);
        clickIntent.putExtra("notify_message", tmfPushMessage);

        // The click and delete intents share a request code but have different actions, so the
        // system keeps them as two pending intents; FLAG_ONE_SHOT lets each fire once.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, notifyId, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Intent cancelIntent = new Intent(context, TMFNCBroadcastReceiver.class);
        cancelIntent.setAction("com.tencent.tmf.push.notification_cancelled");
        cancelIntent.putExtra("notify_id", notifyId);
        cancelIntent.putExtra("notify_message", tmfPushMessage);

        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, notifyId, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // 通过资源名找到通知小图标id
        int smallIconId = context.getResources().
                getIdentifier("ic_notification_small", "mipmap", context.getPackageName());
        // A missing mipmap yields 0, so the app's launcher icon is used instead; if that lookup
        // also fails, the id stays 0.
        if (smallIconId <= 0) {
            Log.w("TMF_PUSH", "get notification small icon failed. please check your resource in mipmap.");
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                smallIconId = applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("TMF_PUSH", "get app launcher icon failed, set notification small icon failed");
                e.printStackTrace();
            }
        }
        // 构建Notification
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(tmfPushMessage.getTitle()).setContentText(tmfPushMessage.getContent()).
                setAutoCancel(true). // 设置为点击后自动消失
                setContentIntent(clickPendingIntent).
                setDeleteIntent(cancelPendingIntent).
                setPriority(NotificationCompat.PRIORITY_HIGH).
                setDefaults(Notification.DEFAULT_SOUND). // 声音默认
                setSmallIcon(smallIconId);
        int largeIconId = context.getResources().
                getIdentifier("ic_notification_large", "mipmap", context.getPackageName());
        // The large icon is optional; without the resource, the notification has none.
        if (largeIconId > 0) {
            Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconId);
            builder.setLargeIcon(largeBitmap);
        } else {
            Log.w("TMF_PUSH", "ic_notification_large not found");
        }
        if (notificationManager == null) {
            setupChannel(context);
        }
        // notify_id必须是int 否则无效
        notificationManager.notify(notifyId, builder.build());
        // The result is the current enabled state, not whether this notification was displayed,
        // since notify has already been called either way.
        return isNotificationEnabled();
    }

    /**
     * The instance is built when Holder is first initialized, which happens on the first
     * getInstance call.
     */
    public static class Holder {
        private static NotificationHelper instance = new NotificationHelper();

        public static NotificationHelper getInstance() {
            return instance;
        }
    }
}
