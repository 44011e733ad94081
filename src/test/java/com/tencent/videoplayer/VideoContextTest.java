/*
 * Tests the page's video bridge calls: it creates a video view over the web view, sets its source,
 * then plays, seeks, pauses, and enters and leaves full screen, checking the JavaScript replies
 * each call causes. call invokes one bridge method by reflection and runs the main looper's tasks
 * one at a time up to the given milliseconds. It collects each new evaluated script into replies
 * and into its own return value. ShadowMediaPlayer is given a 6000 ms clip, so metadata, time
 * updates and the end of the clip can be checked.
 */
package com.tencent.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tencent.core.base.WeDaActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The page's video context: a view in the page's frame that plays, seeks, pauses and goes full screen, with its events. */
@RunWith(RobolectricTestRunner.class)
public class VideoContextTest {

    private ShadowWebView web;
    /**
     * Holds every reply seen so far in the test; its last entry tells call whether the web view's
     * last script is new.
     */
    private final List<String> replies = new ArrayList<>();

    /** Calls the bridge and returns the replies it caused, the looper's clock moved by ms. */
    private String call(String name, String json, int ms) throws Exception {
        Object bridge = web.getJavascriptInterface("__weappsNative");
        bridge.getClass().getMethod(name, String.class).invoke(bridge, json);
        StringBuilder out = new StringBuilder();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        // Tasks run one at a time so each reply is read before the next one overwrites the last
        // evaluated script; a next time of 0 means no task is queued.
        while (looper.getNextScheduledTaskTime().toMillis() != 0 && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
            String last = web.getLastEvaluatedJavascript();
            // This is a reference comparison: the same String object as the last reply means no
            // new script ran, while an equal but newly evaluated script still counts.
            if (last != null && (replies.isEmpty() || last != replies.get(replies.size() - 1))) {
                replies.add(last);
                out.append(last).append('\n');
            }
        }
        // Moves the clock the rest of the way to end, so each call covers exactly ms of looper
        // time.
        looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        return out.toString();
    }

    @Test
    public void playsSeeksPausesAndGoesFullScreen() throws Exception {
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard").getPath());
        // A duration of 6000 ms with no preparation delay, so loadedmetadata reports a duration of
        // 6.0 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/clip.mp4"), new ShadowMediaPlayer.MediaInfo(6000, 0));
        WeDaActivity page = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        web = shadowOf(page.webView);

        assertTrue(call("createVideoContext", "{\"callback\":\"ev\",\"data\":{\"id\":\"v\",\"left\":10,\"top\":20,\"right\":330,\"bottom\":200}}", 100)
                .contains("'{\"success\":true}','ev'"));
        ViewGroup frame = (ViewGroup) page.webView.getParent();
        SurfaceView view = (SurfaceView) frame.getChildAt(frame.getChildCount() - 1);
        // The width is right minus left: 330 - 10 = 320.
        assertEquals(320, view.getLayoutParams().width);

        assertTrue(call("setVideoContextInfo", "{\"callback\":\"i\",\"data\":{\"id\":\"v\",\"src\":\"/data/clip.mp4\"}}", 100)
                .contains("\"type\":\"loadedmetadata\",\"duration\":6.0"));
        String played = call("operateVideoContext", "{\"callback\":\"p\",\"data\":{\"id\":\"v\",\"operationType\":\"play\"}}", 1000);
        // After 1000 ms of play, a timeupdate reports 1.0 seconds.
        assertTrue(played, played.contains("\"type\":\"play\"") && played.contains("\"type\":\"timeupdate\",\"currentTime\":1.0"));
        // Seeking to 5 s of a 6 s clip and running 1200 ms passes the end, so ended fires.
        assertTrue(call("operateVideoContext", "{\"callback\":\"s\",\"data\":{\"id\":\"v\",\"operationType\":\"seek\",\"position\":5}}", 1200)
                .contains("\"type\":\"ended\""));
        call("operateVideoContext", "{\"callback\":\"s\",\"data\":{\"id\":\"v\",\"operationType\":\"seek\",\"position\":2}}", 100);
        call("operateVideoContext", "{\"callback\":\"p\",\"data\":{\"id\":\"v\",\"operationType\":\"play\"}}", 100);
        assertTrue(call("operateVideoContext", "{\"callback\":\"q\",\"data\":{\"id\":\"v\",\"operationType\":\"pause\"}}", 100)
                .contains("\"type\":\"pause\""));

        // full screen fills the frame; back leaves it before leaving the page
        assertTrue(call("operateVideoContext", "{\"callback\":\"f\",\"data\":{\"id\":\"v\",\"operationType\":\"requestFullScreen\"}}", 100)
                .contains("\"fullScreen\":true"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        page.onBackPressed();
        // Runs the posted back handling before the page and view are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals(320, view.getLayoutParams().width);

        // errors: an unknown video, an unknown operation, a source that can't be read
        assertTrue(call("operateVideoContext", "{\"callback\":\"x\",\"data\":{\"id\":\"w\",\"operationType\":\"play\"}}", 100).contains("\"code\":5"));
        assertTrue(call("operateVideoContext", "{\"callback\":\"x\",\"data\":{\"id\":\"v\",\"operationType\":\"fly\"}}", 100).contains("\"code\":2"));
        assertTrue(call("setVideoContextInfo", "{\"callback\":\"x\",\"data\":{\"id\":\"v\",\"src\":\"/data/none.mp4\"}}", 100).contains("\"code\":3"));
    }
}
