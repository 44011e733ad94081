package com.tencent.tmf.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.core.base.WeDaActivity;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.TMFNCBroadcastReceiver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.PageEngine;

/** A tapped push reaches the page's onReceiveNotificationResponse, through the app's own start and push callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class PushPageTest {

    @Test
    public void tappedPushReachesThePageCallback() throws Exception {
        WeDaActivity activity = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("__weappsNative");
        bridge.getClass().getMethod("onReceiveNotificationResponse", String.class).invoke(bridge, "{\"callback\":\"n1\",\"data\":{}}");
        TMFPushMessage message = new TMFPushMessage();
        message.setJsonExtra("{\"page\":\"sale\"}");
        message.setJumpType(1);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, TMFNCBroadcastReceiver.class).setAction(TMFNCBroadcastReceiver.NOTIFY_CLICK_ACTION)
                .putExtra(TMFNCBroadcastReceiver.NOTIFY_MESSAGE, message));
        boolean reached = false;
        for (int i = 0; i < 40 && !reached; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            reached = PageEngine.evaluated().stream().anyMatch(js -> js.contains("{\"page\":\"sale\"}") && js.contains("'n1'"));
        }
        assertTrue(PageEngine.evaluated().toString(), reached);
    }
}
