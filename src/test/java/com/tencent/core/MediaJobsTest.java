/*
 * Drives the page bridge's media calls from request to reply under Robolectric, on real media
 * files that make builds with ffmpeg. Each test sends a JSON request through call and reads the
 * page's asynchronous replies back as text. await gathers replies until the markers it is given
 * appear, replies returns what has come so far, and settle lets the given number of seconds pass.
 * A reply is found by its callback name in quotes followed by a closing parenthesis, such as 'p').
 * The areas covered are inner audio contexts, video and image info, compression, album saving,
 * camera picks, previews, the recorder, background audio and the camera context.
 */
package com.tencent.core;

import static com.tencent.core.MediaPage.activity;
import static com.tencent.core.MediaPage.await;
import static com.tencent.core.MediaPage.bridge;
import static com.tencent.core.MediaPage.call;
import static com.tencent.core.MediaPage.make;
import static com.tencent.core.MediaPage.open;
import static com.tencent.core.MediaPage.replies;
import static com.tencent.core.MediaPage.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import host.MediaDevice;
import host.PageEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The media jobs of the page's bridge, on the device's media stand-ins (host.MediaDevice) and real files made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDevice.Retriever.class, MediaDevice.DeviceCamera.class, MediaDevice.Recorder.class, MediaDevice.Player.class,
        MediaDevice.Surfaces.class, MediaDevice.Videos.class, MediaDevice.Services.class})
public class MediaJobsTest {
    @Before
    public void start() {
        // JUnit runs this before every test, so each test's calls go to a page that open has set
        // up.
        open();
    }

    /** Sends the operation to the inner audio context, with the callback named. */
    private static void inner(String id, String callback, String type, String more) throws Exception {
        // The more argument is pasted in as it stands right after operationType, so it must be
        // empty or start with a comma. For example ",\"position\":\"0\"" yields
        // ...\"operationType\":\"seek\",\"position\":\"0\"}}. None of the values are escaped.
        call("operateInnerAudio", "{\"callback\":\"" + callback + "\",\"data\":{\"identifier\":\"" + id + "\",\"operationType\":\"" + type + "\"" + more + "}}");
    }

    /** A new inner audio context on src (its id); its listeners are registered before the src, which they need not. */
    private static String innerAudio(String src, String... listeners) throws Exception {
        // createInnerAudioContext answers at once with a JSON string, and its id names the context
        // in every later request.
        String id = new JSONObject((String) call("createInnerAudioContext", "{}")).getString("id");
        for (String listener : listeners) {
            // Each listener is written "type:callback". "onTimeUpdate:time2" registers the
            // onTimeUpdate operation, and its events reply to time2. A listener with no colon
            // makes substring(0, -1) throw.
            inner(id, listener.substring(listener.indexOf(':') + 1), listener.substring(0, listener.indexOf(':')), "");
        }
        // The src is set only after the listeners are registered, and this request uses the fixed
        // callback s.
        call("setInnerAudioState", "{\"callback\":\"s\",\"data\":{\"identifier\":\"" + id + "\",\"src\":\"" + src + "\"}}");
        return id;
    }

    @Test
    public void innerAudioPlaysPausesSeeksAndEnds() throws Exception {
        // An 8-second 440 Hz sine tone, so the duration checked below is a whole number.
        String tone = make("tone.mp3", "sine=frequency=440:duration=8");
        String id = innerAudio(tone, "onPlay:onPlay", "onEnded:onEnded", "onPause:onPause", "onCanplay:onCanplay", "onSeeked:onSeeked", "onTimeUpdate:onTimeUpdate");
        inner(id, "p", "play", "");
        // Waits for the play request's own reply and for the onPlay and onCanplay events.
        String replies = await("'p')", "'onPlay')", "'onCanplay')");
        // Passing the transcript as the message shows every reply when the assertion fails.
        assertTrue(replies, replies.contains("'p')") && replies.contains("'onPlay')") && replies.contains("'onCanplay')") && !replies.contains("没有设置播放地址src"));
        settle(3);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the exact count
        // of onTimeUpdate replies. About three settled seconds allow at most four ticks, which
        // rules out a second ticker.
        assertTrue("one time update a second", replies().split("'onTimeUpdate'\\)", -1).length - 1 <= 4);
        // getInnerAudioState answers synchronously. Its duration is 8 here, matching the tone.
        JSONObject state = new JSONObject((String) call("getInnerAudioState", "{\"callback\":\"g\",\"data\":{\"identifier\":\"" + id + "\"}}"));
        assertEquals(8, state.getInt("duration"));
        assertEquals(false, state.getBoolean("paused"));
        assertEquals(1, state.getInt("playbackRate"));
        // a position that is no whole number of seconds, or none, is ignored; 0 seeks to the start
        inner(id, "k1", "seek", ",\"position\":\"9.5\"");
        inner(id, "k2", "seek", "");
        settle(1);
        // One settled second with no onSeeked shows that both of the earlier seeks were dropped.
        assertFalse(replies().contains("'onSeeked')"));
        inner(id, "k", "seek", ",\"position\":\"0\"");
        assertTrue(await("'onSeeked')").contains("'onSeeked')"));
        // another context keeps its progress when this one pauses, and its destroy stops it once
        String other = innerAudio(tone, "onTimeUpdate:time2", "onStop:stop2");
        inner(other, "p2", "play", "");
        // Waiting for the other context's first tick ensures it is running before the first
        // context pauses.
        await("'time2')");
        inner(id, "pa", "pause", "");
        assertTrue(replies().contains("'onPause')"));
        // A further time2 tick after pa shows that pausing id left the other context going.
        assertTrue(await("'time2')").contains("'time2')"));
        inner(other, "d2", "destroy", "");
        // Counts the stop2 replies up to the destroy's reply. There must be exactly one.
        assertEquals(1, await("'d2')").split("'stop2'\\)", -1).length - 1);
        // The earlier seek to 0 leaves id at the start, so playing it again runs the whole 8 s
        // through to onEnded.
        inner(id, "p2", "play", "");
        assertTrue(await("'onEnded')").contains("'onEnded')"));
        File text = new File(activity.getCacheDir(), "text.mp3");
        // A file named .mp3 that holds only text, so the player cannot open it.
        java.nio.file.Files.writeString(text.toPath(), "no sound");
        inner(innerAudio(text.getPath(), "onError:error"), "p3", "play", "");
        // The failure reaches onError with code -1.
        assertTrue(await("'error')").contains("{\"code\":-1,"));
    }

    @Test
    public void videoInfoCompressAlbumAndScreenshot() throws Exception {
        // A 2-second 320x240 clip at 25 fps, in yuv420p so that common decoders accept it.
        String clip = make("clip.mp4", "testsrc=size=320x240:rate=25:duration=2", "-pix_fmt", "yuv420p");
        call("getVideoInfo", "{\"callback\":\"i\",\"data\":{\"src\":\"" + clip + "\"}}");
        String info = await("'i')");
        assertTrue(info, info.contains("\"width\":320") && info.contains("\"height\":240") && info.contains("\"fps\":25"));
        call("getVideoInfo", "{\"callback\":\"none\",\"data\":{\"src\":\"/no/such.mp4\"}}");
        // A missing source is answered with code 2.
        assertTrue(await("'none')").contains("{\"code\":2,"));

        // resolution 0.5 halves each side, so 320x240 should become 160x120, which is checked
        // through getVideoInfo below.
        call("compressVideo", "{\"callback\":\"z\",\"data\":{\"src\":\"" + clip + "\",\"quality\":\"low\",\"bitrate\":\"300\",\"fps\":\"10\",\"resolution\":\"0.5\"}}");
        // Pulls the JSON object out of the success reply for z: the second quoted argument of
        // __navtiveAsyncCallback, with null as the first. The (?s) flag lets .* run across line
        // breaks in the transcript.
        JSONObject small = new JSONObject(await("'z')").replaceAll("(?s).*__navtiveAsyncCallback\\('null','(\\{[^']*\\})','z'\\).*", "$1"));
        call("getVideoInfo", "{\"callback\":\"zi\",\"data\":{\"src\":\"" + small.getString("tempFilePath") + "\"}}");
        String scaled = await("'zi')");
        assertTrue(scaled, scaled.contains("\"width\":160,") && scaled.contains("\"height\":120,"));
        // A quality value the call does not accept is answered with code 5.
        call("compressVideo", "{\"callback\":\"bad\",\"data\":{\"src\":\"" + clip + "\",\"quality\":\"best\"}}");
        assertTrue(await("'bad')").contains("{\"code\":5,"));

        call("saveVideoToPhotosAlbum", "{\"callback\":\"v\",\"data\":{\"filePath\":\"" + clip + "\"}}");
        assertTrue(await("'v')").contains("{\"success\":true}"));
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies/WeApps-Video");
        File[] album = folder.listFiles();
        // The album copy must have exactly as many bytes as the clip. album[0] assumes the folder
        // holds at least one file.
        assertEquals(new File(clip).length(), album[0].length());
        // a file where the album's folder goes: the media store makes no row, and the page hears so
        album[0].delete();
        // The folder must be empty before delete can remove it. That is why the copy is deleted
        // first.
        folder.delete();
        assertTrue(folder.createNewFile());
        call("saveVideoToPhotosAlbum", "{\"callback\":\"v2\",\"data\":{\"filePath\":\"" + clip + "\"}}");
        assertTrue(await("'v2')").contains("{\"code\":5,"));

        call("onUserCaptureScreen", "{\"callback\":\"shot\",\"data\":{}}");
        // The screenshot listener is registered first, and then MediaDevice.capture raises the
        // event it listens for.
        MediaDevice.capture(activity);
        assertTrue(await("'shot')").contains("{\"success\":true}"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the device's decoder, which reads a picture's type
    public void imageInfoCompressAndAlbum() throws Exception {
        // A single frame written as JPEG. The PNG below uses the same picture, so only the type
        // differs.
        String pic = make("pic.jpg", "testsrc=size=320x240", "-frames:v", "1");
        call("getImageInfo", "{\"callback\":\"i\",\"data\":{\"src\":\"" + pic + "\"}}");
        String info = await("'i')");
        assertTrue(info, info.contains("\"width\":320") && info.contains("\"height\":240") && info.contains("\"type\":\"jpeg\""));
        call("getImageInfo", "{\"callback\":\"png\",\"data\":{\"src\":\"" + make("pic.png", "testsrc=size=320x240", "-frames:v", "1") + "\"}}");
        String png = await("'png')");
        assertTrue(png, png.contains("\"type\":\"png\""));
        // the same JPEG with EXIF orientation 6 (shown turned 90° clockwise): an APP1 segment after its start
        byte[] jpeg = Files.readAllBytes(Paths.get(pic));
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        Path turned = Paths.get(pic).resolveSibling("turned.jpg");
        // The first two bytes of the JPEG (its start marker) are written first, then the segment,
        // then the rest of the original file, so the segment sits at the very start of the image.
        Files.write(turned, Arrays.copyOf(jpeg, 2));
        Files.write(turned, exif, StandardOpenOption.APPEND);
        Files.write(turned, Arrays.copyOfRange(jpeg, 2, jpeg.length), StandardOpenOption.APPEND);
        call("getImageInfo", "{\"callback\":\"turned\",\"data\":{\"src\":\"" + turned + "\"}}");
        assertTrue(await("'turned')").contains("\"orientation\":\"right\""));
        // Quality 10 should give a file smaller than the ffmpeg original.
        call("compressImage", "{\"callback\":\"z\",\"data\":{\"src\":\"" + pic + "\",\"quality\":10}}");
        JSONObject small = new JSONObject(await("'z')").replaceAll("(?s).*__navtiveAsyncCallback\\('null','(\\{[^']*\\})','z'\\).*", "$1"));
        assertTrue(new File(small.getString("tempFilePath")).length() < new File(pic).length());
        call("saveImageToPhotosAlbum", "{\"callback\":\"a\",\"data\":{\"filePath\":\"" + pic + "\"}}");
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/WeApps-Img");
        // The success reply names the album folder under external storage.
        assertTrue(await("'a')").contains(folder.getPath()));
        // a file where the album's folder goes: the media store makes no row, and the page hears so
        for (File saved : folder.listFiles()) {
            saved.delete();
        }
        folder.delete();
        assertTrue(folder.createNewFile());
        call("saveImageToPhotosAlbum", "{\"callback\":\"a2\",\"data\":{\"filePath\":\"" + pic + "\"}}");
        assertTrue(await("'a2')").contains("{\"code\":5,"));
        // A request with no filePath is answered with code 2.
        call("saveImageToPhotosAlbum", "{\"callback\":\"none\",\"data\":{}}");
        assertTrue(await("'none')").contains("{\"code\":2,"));
    }

    @Test
    public void chooseImageFromTheCameraRepliesTheShot() throws Exception {
        String pic = make("pic.jpg", "testsrc=size=320x240", "-frames:v", "1");
        // Camera and storage permissions are granted beforehand, so the picker goes straight to
        // the camera.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        call("chooseImage", "{\"callback\":\"c\",\"data\":{\"sourceType\":[\"camera\"]}}");
        // The picker's activity is built from the intent that chooseImage started and is taken
        // through its lifecycle.
        android.app.Activity empty = Robolectric.buildActivity(com.luck.picture.lib.PictureSelectorCameraEmptyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // One settled second gives the activity time to start the camera's intent.
        settle(1);
        // the device's camera app writes its shot where PictureSelector asked, and ends done
        android.content.Intent capture = shadowOf(empty).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT holds the Uri where the camera app must write the photo.
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(new File(pic).toPath(), out);
        }
        // Delivering RESULT_OK with no data is the camera's return to the picker. The picker then
        // reads the file it named.
        shadowOf(empty).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        // The reply must carry one path under DCIM/Camera ending in .jpg. Its size is a string
        // equal to the copied picture's byte count.
        assertTrue(await("'c')").matches("(?s).*'null','\\{\"tempFilePaths\":\\[\"[^\"]*/DCIM/Camera/[^\"]*\\.jpg\"\\].*\"size\":\"" + new File(pic).length() + "\".*"));
    }

    @Test
    public void previewMediaShowsAVideoAndRefusesNoSources() throws Exception {
        String clip = make("clip.mp4", "testsrc=size=160x120:rate=10:duration=1", "-pix_fmt", "yuv420p");
        // A single source of type video, pointing at a 1-second clip.
        call("previewMedia", "{\"callback\":\"m\",\"data\":{\"sources\":[{\"url\":\"" + clip + "\",\"type\":\"video\"}]}}");
        assertTrue(await("'m')").contains("{\"success\":true}"));
        android.content.Intent shown = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are skipped until the preview's own explicit intent appears.
        // If none ever comes, shown becomes null and the loop throws.
        while (shown.getComponent() == null) {
            shown = shadowOf(activity).getNextStartedActivity(); // the storage permission's dialog
        }
        // The preview activity is built from that intent.
        android.app.Activity preview = Robolectric.buildActivity(com.tencent.core.activity.ImageActivity.class, shown).setup().get();
        settle(1);
        android.widget.VideoView video = (android.widget.VideoView) preview.findViewById(R.id.view);
        // The VideoView reports 1000 ms, matching the 1-second clip.
        assertEquals(1000, video.getDuration());
        call("previewMedia", "{\"callback\":\"none\",\"data\":{\"sources\":[]}}");
        // An empty sources list is answered with code 2.
        assertTrue(await("'none')").contains("{\"code\":2,"));
    }

    @Test
    public void previewImageSavesThePageShownOnALongPress() throws Exception {
        String red = make("red.png", "color=red:size=40x40", "-frames:v", "1");
        // The two pictures differ in width (40 and 60), so the saved file's width shows which page
        // was saved.
        String blue = make("blue.png", "color=blue:size=60x30", "-frames:v", "1");
        call("previewImage", "{\"callback\":\"p\",\"data\":{\"urls\":[\"" + red + "\",\"" + blue + "\"]}}");
        android.content.Intent shown = shadowOf(activity).getNextStartedActivity();
        while (shown.getComponent() == null) {
            shown = shadowOf(activity).getNextStartedActivity(); // the storage permission's dialog
        }
        android.app.Activity preview = Robolectric.buildActivity(com.tencent.core.activity.ImageActivity.class, shown).setup().get();
        settle(1);
        // the first page is shown, the second is built beside it
        android.view.ViewGroup pager = (android.view.ViewGroup) ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page on screen.
            // Only that page gets the long press.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performLongClick();
            }
        }
        // The long press opens a JsBottomDialog, and its listView field holds the menu entries.
        android.widget.ListView menu = ((com.tencent.core.view.dialog.jsdialog.JsBottomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).listView;
        // The menu's first entry is the save label checked here.
        assertEquals("保存图片", menu.getAdapter().getItem(0));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // Two settled seconds let the save finish before the folder is read.
        settle(2);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/WeApps-Img").listFiles();
        assertEquals(1, saved.length);
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(saved[0].getPath(), size);
        // A width of 40 means the red first page was saved, not the blue 60-wide one.
        assertEquals(40, size.outWidth);
    }

    @Test
    public void recorderWritesEachFormatAndRefusesUnknownOnes() throws Exception {
        for (String format : new String[]{"pcm", "wav"}) {
            // The onStop listener's callback carries the format's name, so the replies of the two
            // rounds cannot be mixed up.
            call("operateRecorder", "{\"callback\":\"stop" + format + "\",\"data\":{\"operationType\":\"onStop\"}}");
            call("operateRecorder", "{\"callback\":\"s\",\"data\":{\"operationType\":\"start\",\"format\":\"" + format + "\",\"sampleRate\":\"8000\"}}");
            call("operateRecorder", "{\"callback\":\"e\",\"data\":{\"operationType\":\"stop\"}}");
            String stopped = await("'stop" + format + "')");
            // The stop reply's path must end in the format's extension, followed by a numeric
            // duration and a nonzero fileSize.
            assertTrue(stopped, stopped.matches("(?s).*\\." + format + "\",\"duration\":\\d+,\"fileSize\":[1-9]\\d*\\}','stop" + format + "'.*"));
        }
        call("operateRecorder", "{\"callback\":\"ogg\",\"data\":{\"operationType\":\"start\",\"format\":\"ogg\"}}");
        // Starting with an ogg format is refused with code 5.
        assertTrue(await("'ogg')").contains("{\"code\":5,"));
    }

    @Test
    public void backgroundAudioServiceSendsItsEvents() throws Exception {
        String tone = make("tone.mp3", "sine=frequency=440:duration=12");
        // The track's title, singer and src are pasted into every request below.
        String track = "\"title\":\"t\",\"singer\":\"s\",\"src\":\"" + tone + "\"";
        call("setBackgroundAudioState", "{\"callback\":\"b\"," + track + "}");
        // The three listener types register with callbacks named after themselves. The loop ends
        // by sending pause, so the player is paused before the check that follows.
        for (String type : new String[]{"onTimeUpdate", "onEnded", "onCanplay", "pause"}) {
            call("operateBackgroundAudio", "{\"callback\":\"" + type + "\"," + track + ",\"data\":{\"operationType\":\"" + type + "\"}}");
        }
        // getBackgroundAudioState is called on the bridge by reflection, not through call. It
        // returns a JSON string.
        java.util.concurrent.Callable<JSONObject> state = () -> new JSONObject((String) bridge.getClass().getMethod("getBackgroundAudioState").invoke(bridge));
        assertTrue(state.call().getBoolean("paused"));
        // play after pause: prepared again (onCanplay), one ticker
        call("operateBackgroundAudio", "{\"callback\":\"p\"," + track + ",\"data\":{\"operationType\":\"play\"}}");
        // Playing again after a pause prepares the track anew, so onCanplay comes back at once.
        assertTrue(replies().contains("'onCanplay')"));
        settle(3);
        assertTrue("one time update a second", replies().split("'onTimeUpdate'\\)", -1).length - 1 <= 4);
        assertEquals(false, state.call().getBoolean("paused"));
        // buffered is in milliseconds. For example, 11800 / 1000 = 11.8, which rounds to 12, the
        // tone's length in seconds.
        assertEquals(12, Math.round(state.call().getInt("buffered") / 1000f));
        call("operateBackgroundAudio", "{\"callback\":\"k\"," + track + ",\"data\":{\"operationType\":\"seek\",\"position\":\"0\"}}");
        settle(2);
        // After the seek to 0 and two settled seconds, the position is at most 3000 ms.
        assertTrue(state.call().toString(), state.call().getInt("currentTime") <= 3000);
        // Waits until the tone plays through, so both the time updates and onEnded appear.
        String events = await("'onTimeUpdate')", "'onEnded')");
        assertTrue(events, events.contains("'onTimeUpdate')") && events.contains("'onEnded')"));
        assertEquals(12, Math.round(state.call().getInt("duration") / 1000f));
    }

    @Test
    public void backgroundAudioTakesAnOperationOfItsTypeAlone() throws Exception {
        String tone = make("tone.mp3", "sine=frequency=440:duration=12");
        // The requests below carry no track fields, only the operationType.
        call("setBackgroundAudioState", "{\"callback\":\"b\",\"title\":\"t\",\"singer\":\"s\",\"src\":\"" + tone + "\"}");
        call("operateBackgroundAudio", "{\"callback\":\"onPause\",\"data\":{\"operationType\":\"onPause\"}}");
        call("operateBackgroundAudio", "{\"callback\":\"pause\",\"data\":{\"operationType\":\"pause\"}}");
        String replies = await("'onPause')");
        // Registering onPause and then pausing must not be refused with code 5.
        assertFalse(replies, replies.contains("{\"code\":5,"));
        assertTrue(new JSONObject((String) bridge.getClass().getMethod("getBackgroundAudioState").invoke(bridge)).getBoolean("paused"));
    }

    @Test
    public void cameraContextTakesPhotosAndZooms() throws Exception {
        // createCameraContext answers synchronously with the id it was given. The box is 160x120.
        assertEquals("cam", call("createCameraContext", "{\"callback\":\"c\",\"data\":{\"id\":\"cam\",\"left\":0,\"top\":0,\"right\":160,\"bottom\":120}}"));
        call("operateCameraContext", "{\"callback\":\"photo\",\"data\":{\"type\":\"takePhoto\",\"quality\":\"high\"}}");
        String photo = await("'photo')");
        assertTrue(photo, photo.contains("tempImagePath") && photo.contains(".jpg"));
        call("operateCameraContext", "{\"callback\":\"zoom\",\"data\":{\"type\":\"setZoom\",\"zoom\":\"2\"}}");
        // The zoom comes back as a string with one decimal place: "2" becomes "2.0".
        assertTrue(await("'zoom')").contains("{\"zoom\":\"2.0\"}"));
        call("operateCameraContext", "{\"callback\":\"out\",\"data\":{\"type\":\"setZoom\",\"zoom\":\"1\"}}");
        assertTrue(await("'out')").contains("{\"zoom\":\"1.0\"}"));
        call("operateCameraContext", "{\"callback\":\"small\",\"data\":{\"type\":\"setZoom\",\"zoom\":\"0.5\"}}");
        // A zoom below 1 is refused with code 5.
        assertTrue(await("'small')").contains("{\"code\":5,"));
    }

    @Test
    public void cameraRecordingOutlivesAnEarlierOnesTimeout() throws Exception {
        call("createCameraContext", "{\"callback\":\"c\",\"data\":{\"id\":\"cam\",\"left\":0,\"top\":0,\"right\":160,\"bottom\":120}}");
        // Only this first recording names a timeout callback.
        call("operateCameraContext", "{\"callback\":\"r1\",\"data\":{\"type\":\"startRecord\",\"timeoutCallback\":\"t1\"}}");
        call("operateCameraContext", "{\"callback\":\"s1\",\"data\":{\"type\":\"stopRecord\"}}");
        assertTrue(await("'s1')").contains("tempVideoPath"));
        // the first recording's 30 s are over during the second one, which has no timeout of its own
        call("operateCameraContext", "{\"callback\":\"r2\",\"data\":{\"type\":\"startRecord\"}}");
        // Thirty settled seconds pass the first recording's timeout while the second recording is
        // still running.
        settle(30);
        call("operateCameraContext", "{\"callback\":\"s2\",\"data\":{\"type\":\"stopRecord\"}}");
        assertTrue(await("'s2')").contains("tempVideoPath"));
    }
}
