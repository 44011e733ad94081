/*
 * Checks the built app under Robolectric: the Application class the manifest names, the asset URL
 * the main activity's WebView loads, and the bridge registered as __weappsNative, called by
 * reflection. A synchronous call returns JSON directly; an asynchronous one answers by evaluating
 * __navtiveAsyncCallback(error, data, callback) once the main looper runs. ARouter paths in the
 * build are then resolved.
 */
package com.tencent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.base.activity.TitleActivity;
import com.tencent.core.base.WeDaActivity;
import com.tencent.core.base.WeDaApplication;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The app starts from its manifest, loads the bundled page and answers the page through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndAnswersThroughTheBridge() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WeDaApplication);
        WeDaActivity activity = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("file:///android_asset/h5/main/preview/back-service/index.html", web.getLastLoadedUrl());
        Object bridge = web.getJavascriptInterface("__weappsNative");

        JSONObject info = new JSONObject((String) bridge.getClass().getMethod("getSystemInfoSync").invoke(bridge));
        assertEquals("com.tencent.core", info.getString("appId"));

        Method showToast = bridge.getClass().getMethod("showToast", String.class);
        showToast.invoke(bridge, "{\"callback\":\"cb1\",\"data\":{\"title\":\"hi\"}}");
        // The toast's reply and dialog are posted to the main looper, so 100 ms of clock must pass
        // before either is seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Joining the last evaluated script and last loaded URL lets the check pass whichever of
        // the two the reply went through.
        String reply = web.getLastEvaluatedJavascript() + " " + web.getLastLoadedUrl();
        assertTrue(reply, reply.contains("__navtiveAsyncCallback('null','{\"success\":true}','cb1')"));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_text);
        assertEquals("hi", title.getText().toString());

        // ARouter resolves the @Route classes of the build by their paths
        ARouter.getInstance().build("/base/TitleActivity").navigation(activity);
        // An activity route starts its activity, which the shadow records instead of launching.
        assertEquals(TitleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (String path : new String[]{"/tmf/TmfServiceImpl", "/ocr/JsOCRHelperService", "/map/MapViewApiImpl",
                "/map/LocationApiImpl", "/map/MapViewAdapterServiceImpl", "/map/OpenMapFragment", "/map/LocationMapFragment"}) {
            // A null result would mean the path is not in the build's route table.
            assertNotNull(path, ARouter.getInstance().build(path).navigation(activity));
        }
    }
}
