/*
 * Checks that the optional modules' ARouter paths resolve and that each module answers the page's
 * bridge calls. start() mounts a shared-storage folder and builds the main activity; call()
 * invokes a bridge method by name, runs the main looper 100 ms and returns the last script
 * evaluated. Without configured keys the live, voice, share and face calls reply with
 * configuration errors; with an app id stored and com.tencent.mm installed, login sends an intent
 * to that package.
 */
package com.tencent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.base.activity.TitleActivity;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.core.base.WeDaActivity;
import com.tencent.core.util.JumpUtils;
import com.tencent.core.weda.WeDa;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The module routes the page reaches through ARouter resolve, and each module answers the page. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRoutesTest {

    private WeDaActivity page;
    private ShadowWebView web;

    @Before
    public void start() {
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard").getPath());
        page = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        web = shadowOf(page.webView);
    }

    private String call(String name, String json) throws Exception {
        Object bridge = web.getJavascriptInterface("__weappsNative");
        bridge.getClass().getMethod(name, String.class).invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the last evaluated script is kept, so each reply must be checked before the next
        // call.
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void eachModuleRouteResolvesAndReplies() throws Exception {
        for (String path : new String[]{"/zxing/CodeProxy", "/videoPlayer/VideoAdapterApiImpl", "/videoPlayer/VideoAdapterServiceImpl",
                "/live_pusher_player/LiveApiService", "/voipChat/VoIPChatApiServiceImpl", "/weixin/WeiXinApiImpl",
                "/face/FaceVerifyHelper", "/face/FaceVerifyFragment"}) {
            // A non-null result means the path resolved to a provider or fragment instance.
            assertNotNull(path, ARouter.getInstance().build(path).navigation(page));
        }
        // fragment routes open in TitleActivity
        JumpUtils.jumpChooseMapPage(page, "116.4", "39.9", null);
        // The map picker is started for a result, so it is looked for among activities started for
        // result.
        Intent title = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(TitleActivity.class.getName(), title.getComponent().getClassName());
        assertEquals("com.tencent.map.LocationMapFragment", title.getStringExtra("extra_class"));

        // code -1 fills the error slot, data is 'null', and the callback is 'l'.
        assertTrue(call("createLivePusherContext", "{\"callback\":\"l\",\"data\":{}}").endsWith("('{\"code\":-1,\"msg\":\"未设置直播licence\"}','null','l')"));
        assertTrue(call("joinVoIPChat", "{\"callback\":\"v\",\"data\":{\"groupId\":\"g\"}}").contains("未配置语音通话sdkAppId或secretKey"));
        assertTrue(call("shareText", "{\"callback\":\"s\",\"data\":{\"text\":\"t\"}}").contains("未配置微信AppId"));

        // with an app id and the WeChat app on the device, login hands a login request to it
        SharedPreUtils.put("wei_xin_id", "wx1");
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(weixin);
        // Here the callback is an object naming success and fail ids; a reply ending with 'ok'
        // means the success path ran.
        assertTrue(call("login", "{\"callback\":{\"success\":\"ok\",\"fail\":\"no\"},\"data\":{}}").endsWith("'ok')"));
        // The request is looked for among activities the Application started, not the activity.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("login", request.getStringExtra("action"));
        assertEquals("com.tencent.mm", request.getPackage());
    }

    @Test
    public void faceVerificationIsRefusedWithoutItsLicence() throws Exception {
        String json = "{\"callback\":\"f\",\"data\":{\"name\":\"n\",\"id_card_number\":\"1\"}}";
        assertTrue(call("startFacialRecognitionVerify", json).contains("未配置人脸识别参数"));
        // With id, secret and licence set, the reply moves from the not-configured message to a
        // licence check failure.
        WeDa.getInstance().getSetting().setTcFaceVerifyId("id").setTcFaceVerifySecret("secret").setTcFaceVerifyLicense("licence");
        assertTrue(call("startFacialRecognitionVerify", json).contains("人脸识别licence校验失败"));
    }
}
