/*
 * Checks the web page's QR bridge calls on a real WeDaActivity. call invokes a method of the
 * page's "__weappsNative" JavaScript interface by reflection and returns the last javascript the
 * web view evaluated, in the form __navtiveAsyncCallback(error, data, callback). The first test
 * makes a code with createQrCode, writes it to a PNG, and then reads it back through scanCode's
 * QrCaptureActivity from the album. scan relays the scanner's result to the page. Later steps
 * cover a refused camera permission and a camera-only scan that sees no code. The second test
 * draws a code into a preview frame. Native graphics mode gives bitmaps real pixels, which
 * encoding and decoding need.
 */
package com.tencent.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.core.base.WeDaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The page's createQrCode makes a code that its scanCode reads back, from a picked picture or a camera frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = host.MediaDevice.Surfaces.class)
public class QrCodeTest {

    private WeDaActivity page;
    private ShadowWebView web;

    /**
     * Idles 200 ms of looper time so replies posted to the main thread run. Only the last
     * evaluated script is returned, so earlier replies from the same call are not seen.
     */
    private String call(String name, String json) throws Exception {
        Object bridge = web.getJavascriptInterface("__weappsNative");
        bridge.getClass().getMethod(name, String.class).invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return web.getLastEvaluatedJavascript();
    }

    private void start() {
        // Storage and the camera and write permissions must be in place before the activity is
        // built.
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        web = shadowOf(page.webView);
    }

    /** The scanner's result handed back to the page, and the page's reply. */
    private String scan(Activity scanner, Intent scanIntent) throws Exception {
        // Hands the scanner's result code and intent to the page as the result of the request that
        // started the scanner.
        shadowOf(page).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void createdCodeScansBackFromAPickedPicture() throws Exception {
        start();
        // The content includes a non-ASCII character, so the reply checks that the text survives
        // encoding and decoding unchanged. The size is passed as a string.
        String reply = call("createQrCode", "{\"callback\":\"qr\",\"data\":{\"content\":\"https://example.test/页\",\"size\":\"300\"}}");
        // The reply looks like "javascript:__navtiveAsyncCallback('null','{...}','qr')". indexOf
        // plus 8 skips the eight characters of 'null',' so the substring is the JSON data holding
        // the base64 image.
        String base64 = new JSONObject(reply.substring(reply.indexOf("'null','") + 8, reply.lastIndexOf("','qr')"))).getString("base64");
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        File file = new File(page.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }

        call("scanCode", "{\"callback\":\"scan\",\"data\":{}}");
        Intent scanIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(QrCaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
        QrCaptureActivity scanner = Robolectric.buildActivity(QrCaptureActivity.class, scanIntent).setup().get();
        // The scanner's layout is the first child of the content view. Its child 1 is the album
        // button, which exists only when the scan is not limited to the camera.
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        View album = root.getChildAt(1);
        album.performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the saved PNG as the picked picture makes the scanner decode it and finish
        // straight away.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(scanner.isFinishing());
        // The decoded text must match the created content exactly, including the non-ASCII
        // character, with scanType QR_CODE.
        assertEquals("javascript:__navtiveAsyncCallback('null','{\"result\":\"https://example.test/页\",\"scanType\":\"QR_CODE\"}','scan')",
                scan(scanner, scanIntent));

        // the camera refused: the page is answered, and the next scan answers its own callback
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        call("scanCode", "{\"callback\":\"no\",\"data\":{}}");
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // scanCode asks for the camera through the platform's permission request, whose names and
        // results travel in these extras.
        String[] requested = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.CAMERA, requested[0]);
        int[] results = new int[requested.length];
        // -1 is PackageManager.PERMISSION_DENIED, so the camera is refused.
        results[0] = -1;
        Intent refused = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", requested)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // "@android:requestPermissions:" is the identifier under which an activity receives
        // permission results. Dispatching under it reaches the page's permission callback.
        shadowOf(page).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, refused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Declining the explanation dialog that follows the refusal is what makes the page answer
        // the no callback with error code 1.
        ShadowDialog.getLatestDialog().findViewById(com.tencent.base.R.id.negativeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("javascript:__navtiveAsyncCallback('{\"code\":1,\"msg\":\"摄像头权限被拒\"}','null','no')", web.getLastEvaluatedJavascript());
        // Granted again so the camera-only scan below can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // a picture without a code leaves the scanner open; closing it answers the page with a cancel
        call("scanCode", "{\"callback\":\"scan2\",\"data\":{\"onlyFromCamera\":\"true\"}}");
        scanIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        scanner = Robolectric.buildActivity(QrCaptureActivity.class, scanIntent).setup().get();
        root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // With onlyFromCamera set, the album button is left out and only the camera view remains.
        assertEquals("only the camera", 1, root.getChildCount());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // An all-zero frame of 640 × 480 × 3 / 2 = 460800 bytes (NV21 size) holds no code, so the
        // scanner must stay open.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertTrue(!scanner.isFinishing());
        scanner.finish();
        // A scanner closed without a result answers its callback with 'null' data.
        assertTrue(scan(scanner, scanIntent).endsWith("'null','scan2')"));
    }

    /** A camera frame that shows the code ends the scan with its text. */
    @Test
    public void cameraFrameWithACodeEndsTheScan() throws Exception {
        start();
        call("scanCode", "{\"callback\":\"scan\",\"data\":{\"onlyFromCamera\":\"true\"}}");
        Intent scanIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        QrCaptureActivity scanner = Robolectric.buildActivity(QrCaptureActivity.class, scanIntent).setup().get();
        // Generates a 240-pixel code with CodeProxy, to be copied into a camera frame.
        Bitmap code = new CodeProxy().createQRCode("frame text", 240, null);
        // The first 640 × 480 bytes of an NV21 frame are luminance. Filling everything with 255
        // makes the background white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Copies the code into the luminance plane at offset (200, 100). For example,
                // pixel (0, 0) lands at index 100 × 640 + 200 = 64200. The code spans columns
                // 200–439 and rows 100–339, inside the frame.
                frame[(y + 100) * 640 + x + 200] = (byte) (code.getPixel(x, y) == Color.BLACK ? 0 : 255);
            }
        }
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // Delivers the frame as one preview callback. A readable code must finish the scanner at
        // once.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals("javascript:__navtiveAsyncCallback('null','{\"result\":\"frame text\",\"scanType\":\"QR_CODE\"}','scan')",
                scan(scanner, scanIntent));
    }
}
