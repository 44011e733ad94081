package com.tencent.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.tencent.core.base.WeDaActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.MediaDevice;
import host.PageEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * For the media tests: the app's page on the device's media stand-ins (host.MediaDevice), its bridge called by
 * name, the page's replies waited for, and media files made by ffmpeg.
 */
public final class MediaPage {
    public static WeDaActivity activity;
    public static Object bridge;
    /**
     * How many entries of PageEngine.evaluated() have already been handed out by replies(); open()
     * sets it so that output from the page's start-up is not counted.
     */
    private static int seen;

    private MediaPage() {
    }

    /** Installs the media stand-ins, mounts the shared storage as the start command has it, grants the permissions and opens the page. */
    public static void open(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        MediaDevice.install(app);
        // The shared storage is a real folder under the app's files, reported as mounted, so
        // writes to external storage land somewhere the test can read.
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(permissions);
        activity = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        bridge = shadowOf(activity.webView).getJavascriptInterface("__weappsNative");
        // Replies sent while the page loaded are left out of the first look.
        seen = PageEngine.evaluated().size();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the app started before the page's calls
        }
    }

    /** A media file in the cache folder, made by ffmpeg from a lavfi source and further arguments. */
    public static String make(String name, String source, String... args) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source));
        command.addAll(List.of(args));
        command.add(file.getPath());
        // The test fails unless ffmpeg exits with 0, so ffmpeg must be on the PATH; -y lets a
        // rerun overwrite the file.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file.getPath();
    }

    /** Calls the bridge's method of that name with json, then settles for a second; gives what the method returned. */
    public static Object call(String name, String json) throws Exception {
        Object value = bridge.getClass().getMethod(name, String.class).invoke(bridge, json);
        settle(1);
        return value;
    }

    /** Lets the main looper run for the given seconds of the clock, with time for the app's threads. */
    public static void settle(int seconds) throws InterruptedException {
        // Five steps per second: settle(4) is 20 steps, which is 4 s of looper clock and about 2 s
        // of real time.
        for (int i = 0; i < seconds * 5; i++) {
            step();
        }
    }

    /** 200 ms of the clock, with the main looper running, and 100 ms of real time. */
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Idling only moves the looper's clock, so the real sleep is what gives the app's own
        // threads time to work.
        Thread.sleep(100);
    }

    /** The replies the page got since the last look, joined. */
    public static String replies() {
        List<String> all = PageEngine.evaluated();
        // The slice starts at seen, so the list must only have grown since the last look.
        String text = String.join("\n", all.subList(seen, all.size()));
        seen = all.size();
        return text;
    }

    /** Settles until the page got a reply holding each text (at most 20 seconds), and gives the replies since the last look. */
    public static String await(String... texts) throws InterruptedException {
        StringBuilder got = new StringBuilder();
        // 100 steps of 200 ms is at most 20 s of clock and about 10 s of real time.
        for (int i = 0; i < 100; i++) {
            // New replies are appended each pass, so the texts may be found across several
            // replies; with no texts given, allMatch is true and it returns after the first look.
            got.append(replies()).append('\n');
            if (Arrays.stream(texts).allMatch(text -> got.indexOf(text) >= 0)) {
                break;
            }
            step();
        }
        return got.toString();
    }
}
