package com.tencent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.tencent.core.base.WeDaActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.MediaDemuxer;
import host.PageEngine;
import host.VideoCodec;
import host.YuvJpeg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The page's video decoder on an H.264 MP4 made by ffmpeg, through the device's extractor and decoder stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDemuxer.class, VideoCodec.class, VideoCodec.Reader.class, YuvJpeg.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDecoderTest {
    private Object bridge;
    private int seen;

    private Object call(String name, String json) throws Exception {
        Method method = bridge.getClass().getMethod(name, String.class);
        return method.invoke(bridge, json);
    }

    private void operate(String id, String callback, String type, String more) throws Exception {
        call("operateVideoDecoder", "{\"callback\":\"" + callback + "\",\"data\":{\"operationType\":\"" + type + "\",\"id\":\"" + id + "\"" + more + "}}");
    }

    /** Runs the main looper with the clock moving until the page got a reply holding text (at most 20 seconds), and gives the replies since the last look. */
    private String await(String text) throws InterruptedException {
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < 100 && got.indexOf(text) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
            List<String> all = PageEngine.evaluated();
            got.append(String.join("\n", all.subList(seen, all.size())));
            seen = all.size();
        }
        return got.toString();
    }

    @Test
    public void decodesFramesSeeksAndRefusesAMissingSource() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "2",
                "-c:v", "libx264", "-profile:v", "baseline", "-g", "5", "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start().waitFor());
        // the device's shared storage, mounted, as the start command has it
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard").getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WeDaActivity activity = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        bridge = shadowOf(activity.webView).getJavascriptInterface("__weappsNative");
        String id = (String) call("createVideoDecoder", "{}");
        assertTrue(!id.equals(call("createVideoDecoder", "{}")));
        operate(id, "ev", "on", "");
        operate(id, "fr", "getFrameData", "");
        seen = PageEngine.evaluated().size();
        operate(id, "st", "start", ",\"source\":\"" + clip.getPath() + "\"");
        String events = await("\"ended\"");
        assertTrue(events, events.contains("{\"eventName\":\"start\",\"width\":80,\"height\":60}") && events.contains("{\"success\":true}','st'"));
        // each frame comes as 80x60 RGBA pixels
        Matcher frame = Pattern.compile("'null','(\\{\"width\"[^']*)','fr'\\)").matcher(events);
        assertTrue(frame.find());
        JSONObject data = new JSONObject(frame.group(1));
        assertEquals(60, data.getInt("height"));
        assertEquals(80 * 60 * 4, data.getString("data").split(", ").length);
        operate(id, "sk", "seek", ",\"position\":\"1000000\"");
        // decoding starts again at the key frame of 1 s: the last 10 of the 20 frames
        String sought = await("\"ended\"");
        assertTrue(sought.contains("{\"eventName\":\"seek\"}") && sought.contains("','fr')"));
        assertEquals(10, sought.split("bufferchange").length - 1);
        operate(id, "rm", "remove", "");
        assertTrue(await("'rm'").contains("{\"eventName\":\"stop\"}"));
        operate(id, "gone", "stop", "");
        assertTrue(await("'gone'").contains("{\"code\":2,"));
        String other = (String) call("createVideoDecoder", "{}");
        operate(other, "miss", "start", ",\"source\":\"/no/such.mp4\"");
        assertTrue(await("'miss'").contains("{\"code\":2,\"msg\":\"source"));
    }
}
