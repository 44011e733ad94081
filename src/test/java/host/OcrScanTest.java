/*
 * Runs the page's startOcr from the bridge call, through the scan activity, to the JavaScript
 * reply, with a local OcrServer that checks request signatures. startServer sets the credentials
 * and the server URL as system properties before any test, and stopServer clears them. open starts
 * WeDaActivity, calls startOcr in manual mode and builds the OcrDetectActivity that the page's
 * started intent names. scan also feeds the camera a picture, presses the shutter and waits for
 * the reply ending in 'ocr'. The tests compare whole reply strings, including the messages that
 * errors and cancellation produce.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.tencent.core.base.WeDaActivity;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.fragment.BaseCameraFragment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import ocrserver.OcrServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The page's startOcr: the scan screen, a shot of the camera, the signed request to the cloud OCR API, the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.DeviceCamera.class, MediaDevice.Surfaces.class, YuvJpeg.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrScanTest {

    private static OcrServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The app's id and key match the ones this server checks against, so its signed requests
        // pass.
        System.setProperty("weda.tcOcrSecretId", "AKIDtest");
        System.setProperty("weda.tcOcrSecretKey", "run-key");
        server = new OcrServer("AKIDtest", "run-key");
        // Points the recognition request at the local server; badSignatureIsRefused swaps this URL
        // and then restores it.
        System.setProperty("ocr.resultApiUrl", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("weda.tcOcrSecretId");
        System.clearProperty("weda.tcOcrSecretKey");
        System.clearProperty("ocr.resultApiUrl");
    }

    private ShadowWebView web;

    /** The page's startOcr for a card of ocrType in the manual mode: its scan screen. */
    private OcrDetectActivity open(String ocrType) throws Exception {
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard").getPath());
        // Camera and storage are granted up front, so the scan screen opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WeDaActivity page = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        web = shadowOf(page.webView);
        Object bridge = web.getJavascriptInterface("__weappsNative");
        bridge.getClass().getMethod("startOcr", String.class)
                .invoke(bridge, "{\"callback\":\"ocr\",\"data\":{\"ocrType\":\"" + ocrType + "\",\"ocrMode\":\"0\"}}");
        // Idling lets the bridge's posted work start the scan activity before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(OcrDetectActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the activity is built by hand from
        // the recorded intent.
        OcrDetectActivity scanner = Robolectric.buildActivity(OcrDetectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    /** Scans the picture (a test resource) as a card of ocrType with the shutter, and answers the page's reply. */
    private String scan(String ocrType, String picture) throws Exception {
        OcrDetectActivity scanner = open(ocrType);
        // The picture is set as the camera image before the shutter is pressed, so the shot
        // contains it.
        CameraFeed.see(new File(getClass().getResource("/ocr/" + picture).toURI()).getPath());
        scanner.findViewById(com.tencent.ocr.sdk.R.id.take_picture_button).performClick();
        // Waits up to 30 s of real time, idling the looper 100 ms per 50 ms sleep so replies from
        // other threads get run; only a script ending in 'ocr') counts.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String reply = web.getLastEvaluatedJavascript();
            if (reply != null && reply.endsWith("'ocr')")) {
                return reply;
            }
        }
        throw new AssertionError("no reply to the page");
    }

    @Test
    public void idCardFrontRepliesItsFields() throws Exception {
        // A success reply puts 'null' in the error slot, then the result JSON, then the callback
        // id ocr.
        assertEquals("javascript:__navtiveAsyncCallback('null','{\"idcard_res\":{\"type\":0,\"name\":\"张三\",\"idNum\":\"110101199003071234\","
                + "\"address\":\"北京市东城区长安街1号\",\"gender\":\"男\",\"nationality\":\"汉\"}}','ocr')", scan("0", "id-front.png"));
    }

    /** The torch follows its button, the album turns it off, and back cancels the scan, which the page is told. */
    @Test
    public void torchFollowsItsButtonAndBackCancels() throws Exception {
        OcrDetectActivity scanner = open("0");
        // The camera is reached through the fragment in the content view, so its flash mode can be
        // read after each click.
        Camera camera = ((BaseCameraFragment) scanner.getSupportFragmentManager().findFragmentById(android.R.id.content)).cameraHolder.getCurrentCamera();
        scanner.findViewById(com.tencent.ocr.sdk.R.id.light_image_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // Opening the album turns the torch off, and the next light click turns it back on.
        scanner.findViewById(com.tencent.ocr.sdk.R.id.album_image_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        scanner.findViewById(com.tencent.ocr.sdk.R.id.light_image_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Cancelling fills the error slot with code -1 and leaves the result slot as 'null'.
        assertEquals("javascript:__navtiveAsyncCallback('{\"code\":-1,\"msg\":\"Recognition cancelled by user\"}','null','ocr')", web.getLastEvaluatedJavascript());
    }

    @Test
    public void idCardBackRepliesTheValidDate() throws Exception {
        assertEquals("javascript:__navtiveAsyncCallback('null','{\"idcard_res\":{\"type\":1,\"validDate\":\"2020.05.18-2040.05.18\"}}','ocr')",
                scan("1", "id-back.png"));
    }

    @Test
    public void bankCardRepliesTheNumber() throws Exception {
        assertEquals("javascript:__navtiveAsyncCallback('null','{\"bankcard_res\":{\"number\":\"6222021234567890128\"}}','ocr')",
                scan("2", "bank-card.png"));
    }

    /** A request signed with another key than the account's is refused, and the API's message reaches the page. */
    @Test
    public void badSignatureIsRefused() throws Exception {
        // This server has the same id but another key, so the app's signature fails to verify
        // here.
        OcrServer other = new OcrServer("AKIDtest", "another-key");
        System.setProperty("ocr.resultApiUrl", other.getUrl());
        try {
            assertEquals("javascript:__navtiveAsyncCallback('{\"code\":-1,\"msg\":\"The provided credentials could not be validated. "
                    + "Please check your signature is correct.\"}','null','ocr')", scan("2", "bank-card.png"));
        } finally {
            other.stop();
            // Restores the shared server's URL for later tests, even when the check fails.
            System.setProperty("ocr.resultApiUrl", server.getUrl());
        }
    }

    @Test
    public void serverErrorReachesThePage() throws Exception {
        OcrServer.Reader tesseract = server.reader;
        // A reader that throws makes the server answer 500, which reaches the page as the message
        // http code: 500.
        server.reader = picture -> {
            throw new IOException("recognition is down");
        };
        try {
            assertEquals("javascript:__navtiveAsyncCallback('{\"code\":-1,\"msg\":\"http code: 500\"}','null','ocr')", scan("0", "id-front.png"));
        } finally {
            // Puts the saved reader back, so later tests get real recognition again.
            server.reader = tesseract;
        }
    }
}
