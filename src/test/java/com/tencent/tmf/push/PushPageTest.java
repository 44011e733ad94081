/*
 * Drives tapped push notifications through the broadcast receiver into the page's bridge. It then
 * counts how often each push's extra reached the page with callback n1, in the JavaScript that the
 * PageEngine shadow records. The test grants the manifest's permissions, mounts storage, opens
 * WeDaActivity and takes its __weappsNative bridge. send broadcasts one click and runs the main
 * looper; reached runs it again and asserts exactly one matching evaluation.
 */
package com.tencent.tmf.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.tencent.core.base.WeDaActivity;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.TMFNCBroadcastReceiver;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import host.PageEngine;

/** A tapped push reaches the page's onReceiveNotificationResponse, through the app's own start and push callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class PushPageTest {

    @Test
    public void tappedPushReachesThePageCallback() throws Exception {
        // the manifest's permissions granted and the shared storage mounted, as the device has them
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WeDaActivity activity = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        // The bridge's class is not referenced here, so its methods are called by reflection.
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("__weappsNative");
        // pushes tapped before the page asks for them reach it once it does
        send("{\"page\":\"early\"}");
        send("{\"page\":\"first\"}");
        // The page registers callback n1 only after two taps, so those two must be held until this
        // point and delivered then.
        bridge.getClass().getMethod("onReceiveNotificationResponse", String.class).invoke(bridge, "{\"callback\":\"n1\",\"data\":{}}");
        reached("{\"page\":\"early\"}");
        reached("{\"page\":\"first\"}");
        // each tapped push reaches the page once
        tap("{\"page\":\"sale\"}");
        tap("{\"page\":\"news\"}");
    }

    private static void tap(String extra) throws Exception {
        send(extra);
        reached(extra);
    }

    private static void send(String extra) throws Exception {
        TMFPushMessage message = new TMFPushMessage();
        message.setJsonExtra(extra);
        message.setJumpType(1);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, TMFNCBroadcastReceiver.class).setAction(TMFNCBroadcastReceiver.NOTIFY_CLICK_ACTION)
                .putExtra(TMFNCBroadcastReceiver.NOTIFY_MESSAGE, message));
        // Twenty rounds of 100 ms of main-looper time plus a 50 ms real sleep give work on other
        // threads time to post back and be run. That adds about one second of wall time per tap.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void reached(String extra) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The count must be exactly one, not at least one, so a push delivered both before and
        // after registration fails here; the whole evaluated list is the failure message.
        assertEquals(PageEngine.evaluated().toString(), 1,
                PageEngine.evaluated().stream().filter(js -> js.contains(extra) && js.contains("'n1'")).count());
    }
}
