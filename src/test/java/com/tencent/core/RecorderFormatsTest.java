package com.tencent.core;

import static com.tencent.core.MediaPage.await;
import static com.tencent.core.MediaPage.call;
import static com.tencent.core.MediaPage.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.MediaDevice;
import host.PageEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The recorder's pause and resume, and its formats encoded apart from the pcm merge: mp3 (ffmpeg) and aac (MediaCodec). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDevice.Player.class, MediaDevice.AudioInput.class})
public class RecorderFormatsTest {
    /** Sends the operation and gives the page's replies until the one to the callback named as awaited (if none, "" after a second). */
    private String record(String type, String more, String awaited) throws Exception {
        call("operateRecorder", "{\"callback\":\"" + type + "\",\"data\":{\"operationType\":\"" + type + "\"" + more + "}}");
        return awaited == null ? "" : await("'" + awaited + "')");
    }

    @Test
    public void pausedTimeIsLeftOutOfEachFormat() throws Exception {
        open(Manifest.permission.RECORD_AUDIO);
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
