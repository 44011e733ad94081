/*
 * Drives the page's media container through JS calls and checks the replies. It extracts tracks
 * from clips generated with ffmpeg, adds and removes tracks, exports, destroys containers and
 * checks error codes. Replies are plain script text, so the tests match substrings or cut out
 * JSON. The exported file is checked with ffprobe as well. Every test depends on the ffmpeg tools
 * being on the path.
 */
package com.tencent.core;

import static com.tencent.core.MediaPage.await;
import static com.tencent.core.MediaPage.call;
import static com.tencent.core.MediaPage.make;
import static com.tencent.core.MediaPage.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.MediaDemuxer;
import host.MediaDevice;
import host.MediaMuxerDevice;
import host.PageEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's media container (createMediaContainer, operateMediaContainer) on a video made by ffmpeg, through the device's extractor and muxer stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDevice.Player.class, MediaDemuxer.class, MediaMuxerDevice.class})
public class MediaContainerTest {
    @Before
    public void start() {
        // Runs before each test to open a fresh page.
        open();
    }

    /** Operates the container and gives the page's replies until the one to the callback (at most 20 seconds). */
    private String operate(String id, String callback, String operation, String more) throws Exception {
        // The JSON is built by hand, so more must be empty or begin with a comma.
        call("operateMediaContainer", "{\"callback\":\"" + callback + "\",\"data\":{\"operationType\":\"" + operation + "\",\"id\":\"" + id + "\"" + more + "}}");
        // Waits for the text "'callback')", the end of the reply call made for this callback.
        return await("'" + callback + "')");
    }

    private static String probe(String path) throws Exception {
        // With csv=p=0 this prints one line per stream, such as "h264,20", plus the format
        // duration.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,nb_frames:format=duration", "-of", "csv=p=0", path).start();
        String out = new String(ffprobe.getInputStream().readAllBytes()).trim();
        // A non-zero exit fails the test, so an unreadable file cannot pass the assertions.
        assertEquals(0, ffprobe.waitFor());
        return out;
    }

    @Test
    public void extractsAddsTracksExportsAndDestroys() throws Exception {
        // Two seconds of a 320x240 test pattern at 10 fps with a 440 Hz tone, encoded to H.264
        // baseline and AAC.
        String clip = make("clip.mp4", "testsrc=size=320x240:rate=10", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", "2", "-c:v", "libx264", "-profile:v", "baseline", "-pix_fmt", "yuv420p", "-c:a", "aac");
        String id = (String) call("createMediaContainer", "{}");

        String tracks = operate(id, "x", "extractDataSource", ",\"source\":\"" + clip + "\"");
        // Duration is given in ms; the 2-second clip gives 2000.
        assertTrue(tracks, tracks.contains("\"kind\":\"video\",\"duration\":2000") && tracks.contains("\"kind\":\"audio\""));
        // Exporting before any track has been added gives code 6.
        assertTrue(operate(id, "e", "export", "").contains("{\"code\":6,"));
        // Only video and audio kinds are accepted; subtitle gives -1.
        assertTrue(operate(id, "k", "addTrack", ",\"kind\":\"subtitle\"").contains("{\"code\":-1,"));
        assertTrue(operate(id, "v", "addTrack", ",\"kind\":\"video\"").contains("{\"success\":true}"));
        assertTrue(operate(id, "a", "addTrack", ",\"kind\":\"audio\"").contains("{\"success\":true}"));

        String reply = operate(id, "o", "export", "");
        // Cuts the JSON result out of the __navtiveAsyncCallback call made for callback "o".
        JSONObject out = new JSONObject(reply.replaceAll("(?s).*__navtiveAsyncCallback\\('null','(\\{.*\\})','o'\\).*", "$1"));
        assertEquals(320, out.getJSONObject("video").getInt("width"));
        assertEquals(10, out.getJSONObject("video").getInt("fps"));
        assertEquals("audio/mp4a-latm", out.getJSONObject("audio").getString("codecName"));
        assertEquals(44100, out.getJSONObject("audio").getInt("samplerate"));
        // a real MP4 that ffprobe reads: all 20 frames, and all the audio frames of the source
        String probed = probe(out.getString("tempFilePath"));
        // 2 s at 10 fps gives 20 video frames. The audio frame count is compared with the source's
        // own ffprobe result rather than a fixed number.
        assertTrue(probed, probed.contains("h264,20") && probed.contains(probe(clip).replaceAll("(?s).*(aac,\\d+).*", "$1")));

        assertTrue(operate(id, "r", "removeTrack", ",\"kind\":\"audio\"").contains("{\"success\":true}"));
        // With only the video track left, export again gives code 6.
        assertTrue(operate(id, "e2", "export", "").contains("{\"code\":6,"));
        String other = (String) call("createMediaContainer", "{}");
        assertTrue(operate(id, "d", "destroy", "").contains("{\"success\":true}"));
        // An id that has been destroyed gives code 5.
        assertTrue(operate(id, "gone", "addTrack", ",\"kind\":\"video\"").contains("{\"code\":5,"));
        // destroying one container leaves the others
        assertTrue(operate(other, "kept", "addTrack", ",\"kind\":\"video\"").contains("{\"code\":-1,"));
    }

    /** A video without sound still gives its video track. */
    @Test
    public void videoWithoutSoundGivesItsVideoTrack() throws Exception {
        // No audio input, so the clip has a single stream.
        String clip = make("silent.mp4", "testsrc=size=320x240:rate=10", "-t", "2", "-c:v", "libx264", "-profile:v", "baseline", "-pix_fmt", "yuv420p");
        String id = (String) call("createMediaContainer", "{}");
        String tracks = operate(id, "x", "extractDataSource", ",\"source\":\"" + clip + "\"");
        assertTrue(tracks, tracks.contains("\"kind\":\"video\",\"duration\":2000"));
    }

    @Test
    public void aTrackAddedFromOneSourceIsExportedAfterAnotherIsExtracted() throws Exception {
        String[] clips = new String[2];
        for (int i = 0; i < 2; i++) {
            // clip0 is 320x240 and clip1 is 320/2 by 240/2, that is 160x120.
            clips[i] = make("clip" + i + ".mp4", "testsrc=size=" + (320 / (i + 1)) + "x" + (240 / (i + 1)) + ":rate=10", "-f", "lavfi",
                    "-i", "sine", "-t", "2", "-c:v", "libx264", "-profile:v", "baseline", "-pix_fmt", "yuv420p", "-c:a", "aac");
        }
        String id = (String) call("createMediaContainer", "{}");
        operate(id, "x0", "extractDataSource", ",\"source\":\"" + clips[0] + "\"");
        operate(id, "v", "addTrack", ",\"kind\":\"video\"");
        operate(id, "x1", "extractDataSource", ",\"source\":\"" + clips[1] + "\"");
        operate(id, "a", "addTrack", ",\"kind\":\"audio\"");
        String reply = operate(id, "o", "export", "");
        // The video added after the first extraction keeps clip0's 320x240 even though clip1 was
        // extracted afterwards.
        assertTrue(reply, reply.contains("\"width\":320,\"height\":240"));
    }

    @Test
    public void missingOrEmptySourceIsRefused() throws Exception {
        String id = (String) call("createMediaContainer", "{}");
        // A path that does not exist gives -1, and the message starts with the text checked here.
        assertTrue(operate(id, "m", "extractDataSource", ",\"source\":\"/no/such.mp4\"").contains("{\"code\":-1,\"msg\":\"文件不存在"));
        // Leaving out the source field also gives -1.
        assertTrue(operate(id, "s", "extractDataSource", "").contains("{\"code\":-1,"));
    }
}
