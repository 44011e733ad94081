// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), written from its callers in this repo: runs the ffmpeg program.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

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

    /** Runs the command on a new thread and reports its end to the listener on that thread. */
    public void runCommandAsync(String[] command, IFFmpegListener listener) {
        new Thread(() -> {
            try {
                int code = run(command, new StringBuilder());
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

    /** The text ffmpeg prints about the file, or null when ffmpeg cannot run. */
    public String getMediaInfo(String filePath) {
        StringBuilder out = new StringBuilder();
        try {
            run(new String[]{"ffmpeg", "-hide_banner", "-i", filePath}, out);
            return out.toString();
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private int run(String[] command, StringBuilder out) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
                if (debug) {
                    Log.d("RxFFmpeg", line);
                }
            }
        }
        return process.waitFor();
    }
}
