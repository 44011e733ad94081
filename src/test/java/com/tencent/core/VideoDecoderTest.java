/*
 * Tests the page's video decoder on a 2-second H.264 MP4 that ffmpeg makes. Replies are read as
 * text, with the frames' pixels carried inside them. Each decoder is addressed by the id that
 * createVideoDecoder returns. operate sends an operation with that id and an optional tail pasted
 * in as it stands. The event and frame listeners are registered before start, and the tests then
 * follow start, seek, remove, and a missing source. A second test checks that remove ends the
 * thread a decoder makes for its frames.
 */
package com.tencent.core;

import static com.tencent.core.MediaPage.await;
import static com.tencent.core.MediaPage.call;
import static com.tencent.core.MediaPage.make;
import static com.tencent.core.MediaPage.open;
import static com.tencent.core.MediaPage.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.core.media.video.VideoDecoder;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.MediaDemuxer;
import host.PageEngine;
import host.VideoCodec;
import host.YuvJpeg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The page's video decoder on an H.264 MP4 made by ffmpeg, through the device's extractor and decoder stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDemuxer.class, VideoCodec.class, VideoCodec.Reader.class, YuvJpeg.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDecoderTest {
    private void operate(String id, String callback, String type, String more) throws Exception {
        // more is pasted in after the id unescaped, so it must be empty or begin with a comma.
        call("operateVideoDecoder", "{\"callback\":\"" + callback + "\",\"data\":{\"operationType\":\"" + type + "\",\"id\":\"" + id + "\"" + more + "}}");
    }

    @Test
    public void decodesFramesSeeksAndRefusesAMissingSource() throws Exception {
        // At 10 fps for 2 s the clip has 20 frames. -g 5 puts a key frame every five frames.
        String clip = make("clip.mp4", "testsrc=size=320x240:rate=10", "-t", "2", "-c:v", "libx264", "-profile:v", "baseline", "-g", "5", "-pix_fmt", "yuv420p");
        open();
        String id = (String) call("createVideoDecoder", "{}");
        // Each create returns a new id.
        assertTrue(!id.equals(call("createVideoDecoder", "{}")));
        operate(id, "ev", "on", "");
        operate(id, "fr", "getFrameData", "");
        replies(); // the replies so far are left out
        operate(id, "st", "start", ",\"source\":\"" + clip + "\"");
        // Waits for the ended event. The start event reports 80x60, a quarter of 320x240 on each
        // side.
        String events = await("\"ended\"");
        assertTrue(events, events.contains("{\"eventName\":\"start\",\"width\":80,\"height\":60}") && events.contains("{\"success\":true}','st'"));
        // each frame comes as 80x60 RGBA pixels
        Matcher frame = Pattern.compile("'null','(\\{\"width\"[^']*)','fr'\\)").matcher(events);
        assertTrue(frame.find());
        JSONObject data = new JSONObject(frame.group(1));
        assertEquals(60, data.getInt("height"));
        // The pixels are joined with ", ", so there must be 80 × 60 × 4 = 19200 entries.
        assertEquals(80 * 60 * 4, data.getString("data").split(", ").length);
        // Here 1000000 stands for the 1-second point of the clip.
        operate(id, "sk", "seek", ",\"position\":\"1000000\"");
        // decoding starts again at the key frame of 1 s: the last 10 of the 20 frames
        String sought = await("\"ended\"");
        assertTrue(sought.contains("{\"eventName\":\"seek\"}") && sought.contains("','fr')"));
        // Counts the bufferchange events: the number of pieces minus one.
        assertEquals(10, sought.split("bufferchange").length - 1);
        operate(id, "s0", "seek", ",\"position\":\"0\"");
        // from the start again: all 20 frames
        assertEquals(20, await("\"ended\"").split("bufferchange").length - 1);
        operate(id, "rm", "remove", "");
        assertTrue(await("'rm'").contains("{\"eventName\":\"stop\"}"));
        operate(id, "gone", "stop", "");
        // After remove, the same id is unknown, and stop is answered with code 2.
        assertTrue(await("'gone'").contains("{\"code\":2,"));
        String other = (String) call("createVideoDecoder", "{}");
        operate(other, "miss", "start", ",\"source\":\"/no/such.mp4\"");
        // A missing file is refused with code 2 and a message that begins with source.
        assertTrue(await("'miss'").contains("{\"code\":2,\"msg\":\"source"));
    }

    /** A removed decoder ends the thread it made for its frames. */
    @Test
    public void removedDecoderEndsItsFrameThread() throws Exception {
        open();
        String name = VideoDecoder.class.getName();
        // A snapshot of the threads before the create, so the decoder's new thread can be picked
        // out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        String id = (String) call("createVideoDecoder", "{}");
        // The new thread is named after VideoDecoder's class. get() throws if no such thread
        // appeared.
        Thread frames = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name) && !before.contains(t)).findFirst().get();
        operate(id, "rm", "remove", "");
        assertTrue(await("'rm'").contains("{\"success\":true}"));
        // Waits up to 2 s for that thread to end after the remove.
        frames.join(2000);
        assertTrue(!frames.isAlive());
    }
}
