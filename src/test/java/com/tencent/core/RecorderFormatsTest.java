package com.tencent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.tencent.core.base.WeDaActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.MediaDevice;
import host.PageEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The recorder's pause and resume, and its formats encoded apart from the pcm merge: mp3 (ffmpeg) and aac (MediaCodec). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDevice.Player.class, MediaDevice.AudioInput.class})
public class RecorderFormatsTest {
    private Object bridge;
    private int seen;

    /** Sends the operation and gives the page's replies until the one to the callback named as awaited (none: at once). */
    private String record(String type, String more, String awaited) throws Exception {
        bridge.getClass().getMethod("operateRecorder", String.class).invoke(bridge,
                "{\"callback\":\"" + type + "\",\"data\":{\"operationType\":\"" + type + "\"" + more + "}}");
        StringBuilder got = new StringBuilder();
        for (int i = 0; awaited != null && i < 100 && got.indexOf("'" + awaited + "')") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            List<String> all = PageEngine.evaluated();
            got.append(String.join("\n", all.subList(seen, all.size())));
            seen = all.size();
        }
        return got.toString();
    }

    @Test
    public void pausedTimeIsLeftOutOfEachFormat() throws Exception {
        MediaDevice.install(RuntimeEnvironment.getApplication());
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard").getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bridge = shadowOf(Robolectric.buildActivity(WeDaActivity.class).setup().get().webView).getJavascriptInterface("__weappsNative");
        record("onStop", "", null);
        for (String format : new String[]{"mp3", "aac"}) {
            long started = System.currentTimeMillis();
            String reply = record("start", ",\"format\":\"" + format + "\",\"sampleRate\":\"44100\",\"duration\":\"600000\"", "start");
            assertTrue(reply, reply.contains("{\"success\":true}"));
            assertTrue(record("start", "", "start").contains("{\"code\":9,"));
            Thread.sleep(1000);
            long paused = System.currentTimeMillis();
            assertTrue(record("pause", "", "pause").contains("{\"success\":true}"));
            Thread.sleep(1500);
            long resumed = System.currentTimeMillis();
            assertTrue(record("resume", "", "resume").contains("{\"success\":true}"));
            Thread.sleep(1000);
            long recorded = paused - started + System.currentTimeMillis() - resumed;
            Matcher stopped = Pattern.compile("\"tempFilePath\":\"(.+?\\." + format + ")\",\"duration\":(\\d+)").matcher(record("stop", "", "onStop"));
            assertTrue(stopped.find());
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration", "-of", "csv=p=0",
                    stopped.group(1).replaceAll("\\\\+/", "/")).start();
            String[] read = new String(probe.getInputStream().readAllBytes()).trim().split(",");
            assertEquals(format, read[0]);
            assertEquals(recorded, Double.parseDouble(read[1]) * 1000, 500);
            assertEquals(recorded, Long.parseLong(stopped.group(2)), 500);
        }
    }
}
