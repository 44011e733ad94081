// Stand-in for the device's camera lens (the host's part only): "camera FILE" names the picture that the
// camera sees. While a preview runs with a preview callback, Robolectric's camera hands the app that picture
// as NV21 frames of the preview size, one every 100 ms of the main looper's clock.
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class CameraFeed extends ShadowCamera {

    private static Bitmap picture;
    /** The camera whose preview callback was set last. */
    private static CameraFeed live;
    private Camera.PreviewCallback callback;
    private boolean oneShot;
    private int delivery;

    /** The "camera FILE" input line: the picture that every camera sees from now on. */
    static void see(String file) throws java.io.IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file));
        picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (picture == null) {
            throw new IllegalArgumentException("not a picture: " + file);
        }
        System.out.println("camera: " + file + " " + picture.getWidth() + "x" + picture.getHeight());
        if (live != null) {
            live.next();
        }
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        feed(cb, false);
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        feed(cb, true);
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        // Unlike Android, which writes frames into buffers queued with addCallbackBuffer and drops
        // a frame when none is queued, this stub ignores those buffers and passes a new array each
        // frame.
        feed(cb, false);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        next();
    }

    private void feed(Camera.PreviewCallback cb, boolean oneShot) {
        super.setPreviewCallback(cb);
        this.callback = cb;
        this.oneShot = oneShot;
        live = this;
        next();
    }

    /** Posts the next frame; a later callback or preview replaces it. */
    private void next() {
        int id = ++delivery;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (id != delivery || callback == null || !isPreviewing() || isReleased() || picture == null) {
                return;
            }
            Camera.Size size = getParameters().getPreviewSize();
            Camera.PreviewCallback cb = callback;
            if (oneShot) {
                callback = null;
                super.setPreviewCallback(null);
            } else {
                next();
            }
            cb.onPreviewFrame(nv21(size.width, size.height), ReflectionHelpers.getField(this, "realCamera"));
        }, 100);
    }

    /** The picture scaled to the frame: luminance plane, then neutral chroma. */
    private static byte[] nv21(int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(picture, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            frame[i] = (byte) ((Color.red(c) * 77 + Color.green(c) * 150 + Color.blue(c) * 29) >> 8);
        }
        java.util.Arrays.fill(frame, pixels.length, frame.length, (byte) 128);
        return frame;
    }
}
