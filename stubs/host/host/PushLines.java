// The start command's input lines for push (stand-in host): the stand-in backend sends a TMF push
// (sharkserver.PushDesk), the user taps or dismisses a notification, and a vendor's push service opens its
// transfer activity or hands the app a token, as the device would.
//   push conch {PUSH}           a conch push (6238 a notification; {"cmdId":6362,"message":".."} a pass-through)
//   push shark {PUSH}           a shark push (13405)
//   push protocol 1|2           the integrating app's PushCenter.setProtocalType and PushCenter.init again
//   notification tap|dismiss [N] the user taps or clears the notification N (1 the oldest shown; default the latest)
//   vendor hw|vivo|oppo|fcm {KV} the vendor's service opens its transfer activity with a notification's keys
//                                (intentUri, webUri, tmf_uri, tmf_kv, custom_kv, ...)
//   vendor token NAME TOKEN     the vendor's service hands the app its token (vivo, oppo or fcm)
// Each prints the notifications shown since ("notification: ..."), what the app's push callback was told ("app: ..."),
// then the backend's new push records.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.impl.firebase.FCMMessagingService;
import com.tencent.tmf.push.impl.firebase.FCMTransferActivity;
import com.tencent.tmf.push.impl.manu.HWTransferActivity;
import com.tencent.tmf.push.impl.manu.ManuConfig;
import com.tencent.tmf.push.impl.manu.OppoTransferActivity;
import com.tencent.tmf.push.impl.manu.VPushMessageReceiver;
import com.tencent.tmf.push.impl.manu.VivoTransferActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.tmf.config.SharkProvider;
import sharkserver.PushDesk;

class PushLines {
    private static final Set<Integer> shown = new HashSet<>();
    private static final List<StatusBarNotification> notifications = new ArrayList<>();
    private static int printed, told;

    private static PushDesk desk() {
        return PushDesk.of(AppHost.server);
    }

    static void push(String rest) throws Exception {
        String[] parts = rest.trim().split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "conch":
                desk().pushConch(new Gson().fromJson(arg, PushDesk.Push.class));
                break;
            case "shark":
                desk().pushShark(new Gson().fromJson(arg, PushDesk.Push.class));
                break;
            case "protocol":
                PushCenter.setProtocalType(Integer.parseInt(arg));
                PushCenter.init(RuntimeEnvironment.getApplication(), SharkProvider.getShark(), PushCenter.getTMFPushServiceImpl());
                break;
            default:
                throw new IllegalArgumentException("push conch|shark|protocol");
        }
        records();
    }

    static void notification(String rest) throws Exception {
        String[] parts = rest.trim().split("\\s+");
        notifications();
        if (notifications.isEmpty()) {
            throw new IllegalStateException("no notification was shown");
        }
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : notifications.size();
        StatusBarNotification chosen = notifications.get(n - 1);
        Notification notification = chosen.getNotification();
        boolean tap = "tap".equals(parts[0]);
        if (!tap && !"dismiss".equals(parts[0])) {
            throw new IllegalArgumentException("notification tap|dismiss [N]");
        }
        System.out.println("notification " + parts[0] + ": " + text(chosen));
        (tap ? notification.contentIntent : notification.deleteIntent).send();
        records();
    }

    static void vendor(String rest) throws Exception {
        String[] parts = rest.trim().split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "{}";
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        switch (parts[0]) {
            case "token":
                kept(token(app, arg.split("\\s+")));
                records();
                return;
            case "hw":
                intent = new Intent(app, HWTransferActivity.class).setData(uri(arg));
                break;
            case "vivo":
                intent = new Intent(app, VivoTransferActivity.class).setData(uri(arg));
                extras(intent, arg);
                break;
            case "oppo":
                intent = extras(new Intent(app, OppoTransferActivity.class), arg);
                break;
            case "fcm":
                intent = extras(new Intent(app, FCMTransferActivity.class), arg);
                break;
            default:
                throw new IllegalArgumentException("vendor hw|vivo|oppo|fcm {KEYS} | vendor token NAME TOKEN");
        }
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppHost.settleFront();
        records();
    }

    /** What the vendor's SDK hands the app's receiver or callback when it has registered the device. */
    private static String token(Context context, String[] words) {
        String token = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "vivo":
                new VPushMessageReceiver().onReceiveRegId(context, token);
                break;
            case "oppo":
                new ManuConfig().onRegister(0, token);
                break;
            case "fcm":
                new FCMMessagingService().onNewToken(token);
                break;
            default:
                throw new IllegalArgumentException("vendor token vivo|oppo|fcm TOKEN");
        }
        System.out.println("token stored: " + context.getSharedPreferences("TMFPushConfig", Context.MODE_PRIVATE).getString("push_token", ""));
        return token;
    }

    /** Waits a few seconds for the backend's profile (profile.properties) to keep the token, and prints its key. */
    private static void kept(String token) throws Exception {
        File file = new File(AppHost.server.dataDir, "profile.properties");
        for (int i = 0; i < 15 && !token.isEmpty(); i++) {
            AppHost.settleFront();
            Properties kept = new Properties();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    kept.load(in);
                }
            }
            for (String key : kept.stringPropertyNames()) {
                if (token.equals(kept.getProperty(key))) {
                    System.out.println("backend: profile " + key + "=" + token);
                    return;
                }
            }
        }
    }

    /** The keys of a vendor notification as the query of its URI (Huawei, vivo); none without keys. */
    private static Uri uri(String json) {
        if (new Gson().fromJson(json, JsonObject.class).size() == 0) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme("tmfpush").authority(RuntimeEnvironment.getApplication().getPackageName());
        for (Map.Entry<String, JsonElement> e : new Gson().fromJson(json, JsonObject.class).entrySet()) {
            uri.appendQueryParameter(e.getKey(), value(e.getValue()));
        }
        return uri.build();
    }

    /** The keys of a vendor notification as the intent's extras (vivo, Oppo, FCM). */
    private static Intent extras(Intent intent, String json) {
        for (Map.Entry<String, JsonElement> e : new Gson().fromJson(json, JsonObject.class).entrySet()) {
            intent.putExtra(e.getKey(), value(e.getValue()));
        }
        return intent;
    }

    private static String value(JsonElement value) {
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(StatusBarNotification n) {
        return "#" + n.getId() + " \"" + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) + "\"";
    }

    /** Keeps and prints the notifications shown since the last look. */
    private static void notifications() {
        for (StatusBarNotification n : manager().getActiveNotifications()) {
            if (shown.add(n.getId())) {
                notifications.add(n);
                System.out.println("notification: " + text(n));
            }
        }
    }

    /**
     * Runs the app's main looper with the clock moving until the backend has recorded nothing new for a second,
     * then prints the notifications shown and what it recorded since the last print.
     */
    static void records() throws InterruptedException {
        int seen = -1;
        for (int quiet = 0; quiet < 10; quiet = seen == desk().records.size() ? quiet + 1 : 0) {
            seen = desk().records.size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        notifications();
        // what the app's push callback (app.tmf.push.PushCallback) was told
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TMF_PUSH");
        for (; told < logs.size(); told++) {
            if (logs.get(told).msg.matches("on(Register|NotificationMsg|ReceivePushMsg).*")) {
                System.out.println("app: " + logs.get(told).msg);
            }
        }
        for (; printed < desk().records.size(); printed++) {
            System.out.println("backend: " + desk().records.get(printed));
        }
    }
}
