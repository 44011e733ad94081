// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), written from its callers in this repo: runs Debian's ffmpeg
// program for its commands (reporting progress and the end) and ffprobe for its media info.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Hands each command (its first word is "ffmpeg") to the ffmpeg program on the PATH. */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private boolean debug;

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Runs the command on a new thread and reports its progress (percent of the input's length) and end on that thread. */
    public void runCommandAsync(String[] command, IFFmpegListener listener) {
        new Thread(() -> {
            try {
                int code = run(command, new StringBuilder(), listener);
                if (code == 0) {
                    listener.onFinish();
                } else {
                    listener.onError("ffmpeg exited with code " + code);
                }
            } catch (IOException | InterruptedException e) {
                listener.onError(e.getMessage());
            }
        }).start();
    }

    /** What ffprobe reads from the file (its format and streams, as JSON), or null when it cannot. */
    public String getMediaInfo(String filePath) {
        StringBuilder out = new StringBuilder();
        try {
            return run(new String[]{"ffprobe", "-v", "error", "-print_format", "json", "-show_format", "-show_streams", filePath}, out, null) == 0
                    ? out.toString() : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    /** hh:mm:ss.cc as hundredths of a second. */
    private static long seconds(Matcher m) {
        return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 100 + Long.parseLong(m.group(4));
    }

    private int run(String[] command, StringBuilder out, IFFmpegListener listener) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        long duration = 0;
        process.getOutputStream().close();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
                Matcher length = DURATION.matcher(line);
                if (length.find() && duration == 0) {
                    duration = seconds(length);
                }
                Matcher time = TIME.matcher(line);
                if (listener != null && duration > 0 && time.find()) {
                    long done = seconds(time);
                    listener.onProgress((int) Math.min(100, done * 100 / duration), done);
                }
                if (debug) {
                    Log.d("RxFFmpeg", line);
                }
            }
        }
        return process.waitFor();
    }
}
