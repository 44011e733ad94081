/*
 * Tests the recorder's start, pause, resume and stop with the microphone fed from a sweep file
 * that ffmpeg makes. The page's replies are checked as text. record sends one operation whose
 * callback is named after its type and waits for the reply named as awaited. stopped takes the
 * file path out of an onStop reply. The written files are then compared byte for byte with
 * ffmpeg's decoding of the same sweep, and their durations are measured with ffprobe against
 * wall-clock time around real sleeps, so paused time must be left out.
 */
package com.tencent.core;

import static com.tencent.core.MediaPage.await;
import static com.tencent.core.MediaPage.call;
import static com.tencent.core.MediaPage.make;
import static com.tencent.core.MediaPage.open;
import static com.tencent.core.MediaPage.replies;
import static com.tencent.core.MediaPage.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.MediaDevice;
import host.PageEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The recorder's pause and resume, and its formats encoded apart from the pcm merge: mp3 (ffmpeg) and aac (MediaCodec). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDevice.Player.class, MediaDevice.AudioInput.class})
public class RecorderFormatsTest {
    /** Sends the operation and gives the page's replies until the one to the callback named as awaited (if none, "" after a second). */
    private String record(String type, String more, String awaited) throws Exception {
        // The callback has the same name as the operation type. So awaited is either the type
        // itself or the name of a listener registered earlier.
        call("operateRecorder", "{\"callback\":\"" + type + "\",\"data\":{\"operationType\":\"" + type + "\"" + more + "}}");
        // Listener registrations pass null and go on without waiting.
        return awaited == null ? "" : await("'" + awaited + "')");
    }

    /** The file of the onStop reply. */
    private static File stopped(String reply) {
        // The lazy .+? stops at the first closing quote after the path.
        Matcher file = Pattern.compile("\"tempFilePath\":\"(.+?)\"").matcher(reply);
        assertTrue(reply, file.find());
        // The reply escapes slashes as \/. Removing the backslashes gives a plain path, so "a\/b"
        // becomes "a/b".
        return new File(file.group(1).replaceAll("\\\\+/", "/"));
    }

    @Test
    public void pausedTimeIsLeftOutOfEachFormat() throws Exception {
        open(Manifest.permission.RECORD_AUDIO);
        // A 15-second sweep at 44100 Hz, long enough for every recording below.
        String sweep = make("sweep.wav", "aevalsrc=sin(2*PI*(200+100*t)*t):d=15:s=44100");
        // Sets MediaDevice's static microphoneSound by reflection, so the audio input reads this
        // file.
        ReflectionHelpers.setStaticField(MediaDevice.class, "microphoneSound", new File(sweep));
        for (String listener : new String[]{"onStop", "onPause", "onResume", "onFrameRecorded"}) {
            record(listener, "", null);
        }
        // a start while paused begins a new file, and the paused recording's auto-stop is gone; its frames of 12000 bytes
        // at least, but the last, come as quarter seconds of 8000 Hz stereo (8000 bytes) are read
        record("start", ",\"format\":\"wav\",\"duration\":\"4000\"", "start");
        record("pause", "", "pause");
        // The second start, sent while the first recording is paused, asks for frames of 12000
        // bytes and a long duration.
        record("start", ",\"format\":\"wav\",\"duration\":\"600000\",\"frameSize\":\"12000\"", "start");
        settle(4);
        String recording = replies();
        // Four settled seconds pass the first recording's 4000 ms duration without any onStop
        // reply.
        assertFalse(recording.contains("'onStop')"));
        String reply = record("stop", "", "onStop");
        // Frames are gathered from the replies during recording and from the stop's reply
        // together.
        Matcher frame = Pattern.compile("\"isLastFrame\":false,\"frameBuffer\":\\[([^\\]]*)\\]").matcher(recording + reply);
        int frames = 0;
        for (; frame.find(); frames++) {
            // Each frame's bytes arrive as a JSON array, so the number of comma-separated entries
            // is its byte count.
            assertTrue("a frame of frameSize bytes at least", frame.group(1).split(",").length >= 12000);
        }
        assertTrue(frames >= 2);
        byte[] wav = Files.readAllBytes(stopped(reply).toPath());
        // Decodes the sweep to raw 16-bit little-endian PCM at 8000 Hz stereo for comparison.
        byte[] heard = new ProcessBuilder("ffmpeg", "-v", "error", "-i", sweep, "-f", "s16le", "-ar", "8000", "-ac", "2", "-").start().getInputStream().readAllBytes();
        // The wav's data after its 44-byte header must match the start of the decoded sweep
        // exactly. A mismatch of -1 means no differing byte.
        assertEquals(-1, Arrays.mismatch(Arrays.copyOfRange(wav, 44, wav.length), Arrays.copyOf(heard, wav.length - 44)));
        // the auto-stop answers onStop only, not the earlier stop call
        assertFalse(record("start", ",\"format\":\"wav\",\"duration\":\"2000\"", "onStop").contains("'stop')"));
        for (String format : new String[]{"mp3", "aac", "wav"}) {
            long started = System.currentTimeMillis();
            // Each format runs a real-time round: 1 s recorded, 1.5 s paused, 1 s recorded.
            reply = record("start", ",\"format\":\"" + format + "\",\"sampleRate\":\"44100\",\"duration\":\"600000\"", "start");
            assertTrue(reply, reply.contains("{\"success\":true}"));
            // A second start while recording is refused with code 9.
            assertTrue(record("start", "", "start").contains("{\"code\":9,"));
            Thread.sleep(1000);
            long paused = System.currentTimeMillis();
            assertTrue(record("pause", "", "onPause").contains("{\"success\":true}"));
            Thread.sleep(1500);
            long resumed = System.currentTimeMillis();
            assertTrue(record("resume", "", "onResume").contains("{\"success\":true}"));
            Thread.sleep(1000);
            // The expected length leaves out the pause. For example, 1000 ms before the pause plus
            // 1000 ms after the resume gives about 2000 ms, not 3500.
            long recorded = paused - started + System.currentTimeMillis() - resumed;
            reply = record("stop", "", "onStop");
            Matcher stopped = Pattern.compile("\"tempFilePath\":\"(.+?\\." + format + ")\",\"duration\":(\\d+)").matcher(reply);
            assertTrue(stopped.find());
            // ffprobe prints the container's format_name and its duration in seconds, as one
            // comma-separated line.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration", "-of", "csv=p=0",
                    stopped(reply).getPath()).start();
            String[] read = new String(probe.getInputStream().readAllBytes()).trim().split(",");
            assertEquals(format, read[0]);
            // Both the file's measured duration and the reply's duration must be within 500 ms of
            // the wall-clock time.
            assertEquals(recorded, Double.parseDouble(read[1]) * 1000, 500);
            assertEquals(recorded, Long.parseLong(stopped.group(2)), 500);
        }
        // the wav holds what the microphone heard, on from the pause, with nothing of an earlier read after a short one
        wav = Files.readAllBytes(stopped(reply).toPath());
        // No -ar is given here, so the sweep stays at 44100 Hz, matching the sampleRate of the
        // last round.
        heard = new ProcessBuilder("ffmpeg", "-v", "error", "-i", sweep, "-f", "s16le", "-ac", "2", "-").start().getInputStream().readAllBytes();
        assertEquals(-1, Arrays.mismatch(Arrays.copyOfRange(wav, 44, wav.length), Arrays.copyOf(heard, wav.length - 44)));
        // after the stop nothing is paused or resumed
        String pause = record("pause", "", "pause"), resume = record("resume", "", "resume");
        // After the stop, pause and resume each get a code reply, and no onPause or onResume event
        // follows.
        assertTrue(pause + resume, pause.contains("{\"code\":") && resume.contains("{\"code\":") && !(pause + resume).matches("(?s).*'on(Pause|Resume)'\\).*"));
    }

    @Test
    public void theLastFrameHoldsTheBytesOfItsOwnRecordingAlone() throws Exception {
        open(Manifest.permission.RECORD_AUDIO);
        record("onFrameRecorded", "", null);
        record("onStop", "", null);
        // frames larger than either recording: a start while paused, then a stop, leave one frame, the last
        record("start", ",\"format\":\"wav\",\"frameSize\":\"1000000\"", "start");
        Thread.sleep(1000);
        record("pause", "", "pause");
        record("start", ",\"format\":\"wav\",\"frameSize\":\"1000000\"", "start");
        Thread.sleep(1000);
        String reply = record("stop", "", "onStop");
        // Only the final frame, marked isLastFrame true, should appear.
        Matcher frame = Pattern.compile("\"isLastFrame\":true,\"frameBuffer\":\\[([^\\]]*)\\]").matcher(reply);
        assertTrue(reply, frame.find());
        // within a read (a quarter second of 8000 Hz stereo) of the file's sound
        assertEquals(stopped(reply).length() - 44, frame.group(1).split(",").length, 8000);
    }
}
