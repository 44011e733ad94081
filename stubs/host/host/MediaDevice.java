// Stand-in for the device's media hardware (the host's part), for the start command and tests: what a phone's
// decoders, camera, microphone and screenshot key give the app, taken from real files through Debian's
// ffprobe/ffmpeg. The media player and the metadata retriever learn a file's length, size and rate from
// ffprobe; the camera sees the image the run names ("camera FILE": its preview frames, its photos, and the
// video it records); the microphone hears the sound file the run names ("microphone FILE"), else silence; the
// screenshot key ("capture") saves the screen in the album's Screenshots folder through the media store.
package host;

import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

public final class MediaDevice {
    /** The shadows of the device's media hardware, for @Config(shadows = ...). */

    /** What the camera sees and the microphone hears (null: a grey picture, silence). */
    static File cameraImage, microphoneSound;
    static MediaStoreProvider store;

    private MediaDevice() {
    }

    /** Sets up the device's media store, player and microphone for the app. */
    public static void install(Application app) {
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Probe probe = probe(ReflectionHelpers.getField(source, "dataSource"));
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(probe != null ? (int) probe.durationMs : 0, 0);
            if (probe == null || probe.durationMs <= 0) {
                // not a sound the device can play: the player reports an error as soon as it starts
                info.scheduleErrorAtOffset(0, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
            }
            return info;
        });
        ShadowAudioRecord.setSourceProvider(Microphone::new);
        org.robolectric.shadows.ShadowMediaCodec.addEncoder(android.media.MediaFormat.MIMETYPE_AUDIO_AAC,
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1024, 8192, new AacEncoder()));
        // the device's camera app, which takes pictures and videos for other apps (they wait for "answer")
        android.content.ComponentName camera = new android.content.ComponentName("com.android.camera", "com.android.camera.Camera");
        android.content.IntentFilter takes = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        takes.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // the camera's recording profile: MP4, H.264 640x480 at 30 fps, AAC mono
        for (int id = 0; id < 2; id++) {
            org.robolectric.shadows.ShadowCamcorderProfile.addProfile(id, android.media.CamcorderProfile.QUALITY_HIGH,
                    org.robolectric.shadows.ShadowCamcorderProfile.createProfile(0, android.media.CamcorderProfile.QUALITY_HIGH,
                            MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
                            96000, MediaRecorder.AudioEncoder.AAC, 44100, 1));
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, takes);
    }

    /** The start command's lines for the device's camera, microphone and screenshot key. */
    static void commands(Map<String, AppHost.Command> commands, java.util.function.Supplier<Activity> front) {
        commands.put("camera", rest -> {
            CameraFeed.see(rest.trim());
            cameraImage = existing(rest);
            System.out.println("camera sees: " + cameraImage);
        });
        commands.put("microphone", rest -> {
            microphoneSound = existing(rest);
            System.out.println("microphone hears: " + microphoneSound);
        });
        commands.put("pick", rest -> {
            for (String cell : rest.trim().split("\\s+")) {
                pick(front.get(), Integer.parseInt(cell));
            }
        });
        commands.put("capture", rest -> {
            File shot = capture(front.get());
            System.out.println("screenshot saved: " + shot);
        });
    }

    /**
     * The user ticks the Nth cell (from 1) of the front gallery's grid, where it shows a check box, else taps it;
     * as a user does, they wait (up to 10 seconds) until the gallery has loaded that many cells.
     */
    public static void pick(Activity activity, int cell) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView grid;
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(30)) {
            grid = find(activity.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
            holder = grid == null ? null : grid.findViewHolderForAdapterPosition(cell - 1);
            if (holder != null || System.currentTimeMillis() > end) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        if (holder == null) {
            throw new IllegalArgumentException("no cell " + cell + " in a grid on the screen");
        }
        View check = holder.itemView.findViewById(activity.getResources().getIdentifier("btnCheck", "id", activity.getPackageName()));
        (check != null && check.getVisibility() == View.VISIBLE ? check : holder.itemView).performClick();
        java.util.List<String> texts = new java.util.ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("picked cell " + cell + ": " + texts);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, java.util.List<String> out) {
        if (view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().length() > 0) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static File existing(String path) throws IOException {
        File file = new File(path.trim()).getAbsoluteFile();
        if (!file.isFile()) {
            throw new IOException("no file " + file);
        }
        return file;
    }

    /** The user's screenshot: the screen as a PNG in Pictures/Screenshots, added to the media store. */
    public static File capture(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/Screenshot_" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        store.add(file, "image/png", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        return file;
    }

    /** What ffprobe reads from a media file. */
    static final class Probe {
        long durationMs, bitrate, frames;
        int width, height, rotation;
        double fps;
        String mime;
    }

    /** ffprobe's reading of the file, or null when it is no media file. */
    static Probe probe(String path) {
        try {
            JSONObject json = new JSONObject(new String(run(null, "ffprobe", "-v", "error", "-print_format", "json", "-show_format", "-show_streams", path)));
            JSONObject format = json.getJSONObject("format");
            Probe probe = new Probe();
            probe.durationMs = (long) (format.optDouble("duration", 0) * 1000);
            probe.bitrate = format.optLong("bit_rate", 0);
            String names = format.optString("format_name");
            JSONArray streams = json.optJSONArray("streams");
            boolean video = false;
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                if ("video".equals(stream.optString("codec_type")) && !video && !"mjpeg".equals(stream.optString("codec_name"))) {
                    video = true;
                    probe.width = stream.optInt("width");
                    probe.height = stream.optInt("height");
                    probe.frames = stream.optLong("nb_frames", 0);
                    String[] rate = stream.optString("avg_frame_rate", "0/1").split("/");
                    probe.fps = rate.length == 2 && !rate[1].equals("0") ? Double.parseDouble(rate[0]) / Double.parseDouble(rate[1]) : 0;
                    probe.rotation = stream.optJSONObject("tags") != null ? stream.getJSONObject("tags").optInt("rotate", 0) : 0;
                }
            }
            probe.mime = names.contains("mp4") ? (video ? "video/mp4" : "audio/mp4") : names.contains("mp3") ? "audio/mpeg"
                    : names.contains("wav") ? "audio/wav" : names.contains("matroska") ? "video/x-matroska" : (video ? "video/" : "audio/") + names.split(",")[0];
            return probe;
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs a program, feeding it input (when not null), and gives its standard output; fails on a non-zero exit. */
    static byte[] run(byte[] input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread feeder = new Thread(() -> {
            try (java.io.OutputStream in = process.getOutputStream()) {
                if (input != null) {
                    in.write(input);
                }
            } catch (IOException ignored) {
                // the program stopped reading
            }
        });
        feeder.start();
        byte[] out;
        try (InputStream stdout = process.getInputStream()) {
            out = stdout.readAllBytes();
        }
        if (process.waitFor() != 0) {
            throw new IOException(command[0] + " failed on " + String.join(" ", command));
        }
        return out;
    }

    /** The camera's picture scaled to width x height, in the given ffmpeg pixel format, or as a JPEG ("mjpeg"). */
    static byte[] picture(int width, int height, String format) throws IOException, InterruptedException {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-v", "error"));
        if (cameraImage != null) {
            command.addAll(java.util.Arrays.asList("-i", cameraImage.getPath()));
        } else {
            command.addAll(java.util.Arrays.asList("-f", "lavfi", "-i", "color=c=gray:s=" + width + "x" + height));
        }
        command.addAll(java.util.Arrays.asList("-frames:v", "1", "-vf", "scale=" + width + ":" + height));
        if (format.equals("mjpeg")) {
            command.addAll(java.util.Arrays.asList("-f", "mjpeg", "-"));
        } else {
            command.addAll(java.util.Arrays.asList("-f", "rawvideo", "-pix_fmt", format, "-"));
        }
        return run(null, command.toArray(new String[0]));
    }

    /** The media player: any file ffprobe can read plays for its length (else as MediaFiles has it), and it keeps its playback speed and pitch. */
    @Implements(android.media.MediaPlayer.class)
    public static class Player extends MediaFiles {
        private android.media.PlaybackParams params = new android.media.PlaybackParams().setSpeed(1f).setPitch(1f);

        @Override
        @Implementation
        protected void setDataSource(String path) throws IOException {
            Probe probe = path.startsWith("http") ? null : probe(path.startsWith("file://") ? path.substring(7) : path);
            if (probe == null || probe.durationMs <= 0) {
                super.setDataSource(path);
                return;
            }
            org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(path);
            addMediaInfo(source, new MediaInfo((int) probe.durationMs, 0));
            setDataSource(source);
        }

        @Implementation
        protected android.media.PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(android.media.PlaybackParams params) {
            this.params = params;
        }
    }

    /** The metadata retriever: what ffprobe reads, and frames that ffmpeg takes out of the file. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private String path;

        @Override
        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
            Probe probe = probe(path);
            if (probe == null) {
                throw new IllegalArgumentException("not a media file: " + path);
            }
            Map<Integer, String> keys = new HashMap<>();
            keys.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probe.durationMs));
            keys.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(probe.bitrate));
            keys.put(MediaMetadataRetriever.METADATA_KEY_MIMETYPE, probe.mime);
            if (probe.width > 0) {
                keys.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(probe.width));
                keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(probe.height));
                keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(probe.rotation));
                if (probe.frames > 0) {
                    keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, String.valueOf(probe.frames));
                }
            }
            for (Map.Entry<Integer, String> key : keys.entrySet()) {
                addMetadata(path, key.getKey(), key.getValue());
            }
            super.setDataSource(path);
        }

        @Override
        @Implementation
        protected void setDataSource(android.content.Context context, android.net.Uri uri) {
            if ("file".equals(uri.getScheme())) {
                setDataSource(uri.getPath());
                return;
            }
            try (android.database.Cursor row = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (row == null || !row.moveToFirst()) {
                    throw new IllegalArgumentException("no media at " + uri);
                }
                setDataSource(row.getString(0));
            }
        }

        @Override
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
            Bitmap frame = getFrameAtTime(timeUs, option);
            // The frame is stretched to exactly width x height, unlike Android, which keeps the
            // video's aspect ratio within those bounds.
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            return getFrameAtTime(timeUs, option);
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            try {
                // The option is ignored: ffmpeg seeks to the time itself, where Android by default
                // returns the nearest sync frame.
                byte[] png = run(null, "ffmpeg", "-v", "error", "-ss", String.valueOf(Math.max(timeUs, 0) / 1e6), "-i", path,
                        "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
                return BitmapFactory.decodeByteArray(png, 0, png.length);
            } catch (IOException | InterruptedException | RuntimeException e) {
                return null;
            }
        }
    }

    /** The camera: CameraFeed's preview frames, a small preview with zoom, and photos of the picture it sees. */
    @Implements(Camera.class)
    public static class DeviceCamera extends CameraFeed {
        @RealObject
        private Camera camera;

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (parameters.get("zoom-supported") == null) {
                parameters.setPreviewSize(160, 120);
                parameters.set("zoom-supported", "true");
                parameters.set("max-zoom", "4");
                parameters.set("zoom-ratios", "100,150,200,300,400");
                parameters.set("zoom", "0");
                super.setParameters(parameters);
            }
            return parameters;
        }

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and jpeg callbacks run at once inside takePicture, and the raw callback
            // is never called, unlike Android, which calls them later on the camera's looper.
            if (shutter != null) {
                shutter.onShutter();
            }
            Camera.Size size = getParameters().getPictureSize();
            try {
                byte[] photo = picture(size != null ? size.width : 640, size != null ? size.height : 480, "mjpeg");
                if (jpeg != null) {
                    jpeg.onPictureTaken(photo, camera);
                }
            } catch (IOException | InterruptedException e) {
                System.out.println("camera: " + e.getMessage());
            }
        }
    }

    /** The recorder: on stop, the video of what the camera saw for as long as it recorded, with silence. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            String output = ReflectionHelpers.getField(this, "outputPath");
            double seconds = Math.max(SystemClock.uptimeMillis() - started, 100) / 1000.0;
            try {
                File picture = File.createTempFile("camera", ".jpg");
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    out.write(picture(320, 240, "mjpeg"));
                }
                run(null, "ffmpeg", "-v", "error", "-y", "-loop", "1", "-i", picture.getPath(), "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                        "-t", String.valueOf(seconds), "-r", "15", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", output);
                picture.delete();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("recorder: " + e.getMessage());
            }
        }
    }

    /** The device's surfaces: a surface view's surface is made once it is shown. */
    @Implements(android.view.SurfaceView.class)
    public static class Surfaces extends org.robolectric.shadows.ShadowSurfaceView {
        @RealObject
        private android.view.SurfaceView view;

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            new Handler(Looper.getMainLooper()).post(() -> {
                for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(getFakeSurfaceHolder());
                }
                getFakeSurfaceHolder().emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            });
        }
    }

    /** A video view is a surface view of the device too, so the real view opens its player once its surface is made. */
    @Implements(android.widget.VideoView.class)
    public static class Videos extends Surfaces {
    }

    /** The device's service manager: starting one of the app's services creates it and runs its start command; binding hands its binder. */
    @Implements(className = "android.app.ContextImpl")
    public static class Services extends org.robolectric.shadows.ShadowContextImpl {
        private static final Map<android.content.ComponentName, android.app.Service> RUNNING = new HashMap<>();

        @Override
        @Implementation
        protected android.content.ComponentName startService(android.content.Intent intent) {
            android.content.ComponentName name = super.startService(intent);
            run(intent);
            return name;
        }

        @Override
        @Implementation
        protected android.content.ComponentName startForegroundService(android.content.Intent intent) {
            android.content.ComponentName name = super.startForegroundService(intent);
            run(intent);
            return name;
        }

        private static void run(android.content.Intent intent) {
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            android.content.ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                return;
            }
            android.app.Service service = RUNNING.get(component);
            if (service == null || !app.equals(service.getApplication())) {
                try {
                    service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(android.app.Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    return;
                }
                RUNNING.put(component, service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
                System.out.println("service started: " + component.getClassName());
            }
            // The start id is always 1, unlike Android, which hands each start of a service the
            // next id, so stopSelf(startId) sees the same id every time.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** The audio recorder: its least buffer is a quarter second of whole 16-bit frames, a stop cuts the read under way short, and after a pause it hears on where it left off. */
    @Implements(AudioRecord.class)
    public static class AudioInput {
        @RealObject
        private AudioRecord record;
        private Microphone microphone;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // The format argument is ignored and every sample counts 2 bytes, unlike Android,
            // which sizes the buffer by the encoding (8-bit or float PCM differ).
            return sampleRate / 4 * channels * 2;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            if (microphone == null) {
                microphone = new Microphone(record);
            }
            microphone.start();
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] buffer, int offset, int size, boolean blocking) {
            return microphone.readInByteArray(buffer, offset, size, blocking);
        }
    }

    /**
     * The AAC encoder (MediaCodec, whose stand-in gives one output buffer for each input): ffmpeg encodes the
     * 16-bit pcm as it comes, and each output takes the next raw AAC frame, if any. Small inputs (a quarter or
     * half of a frame) leave room for the frames to catch up, for which each waits a little; but the encoder
     * hands frame k once it has frame k + 2, so the last two or three frames (1024 samples each), which come
     * only at the end of the stream, are lost.
     */
    static final class AacEncoder implements org.robolectric.shadows.ShadowMediaCodec.CodecConfig.Codec {
        private final java.util.concurrent.BlockingQueue<byte[]> frames = new java.util.concurrent.LinkedBlockingQueue<>();
        private volatile long made;
        private long samples;
        private int channels;
        private Process ffmpeg;
        private Thread reader;

        @Override
        public void onConfigured(android.media.MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
            channels = format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT);
            samples = 0;
            made = 0;
            frames.clear();
            try {
                ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-probesize", "32", "-analyzeduration", "0", "-fflags", "nobuffer",
                        "-f", "s16le", "-ar", String.valueOf(format.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE)),
                        "-ac", String.valueOf(channels), "-i", "pipe:0", "-c:a", "aac",
                        "-b:a", String.valueOf(format.getInteger(android.media.MediaFormat.KEY_BIT_RATE)), "-f", "adts", "-flush_packets", "1", "pipe:1")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            } catch (IOException e) {
                throw new IllegalStateException("aac encoder: " + e.getMessage());
            }
            reader = new Thread(() -> {
                try (java.io.DataInputStream adts = new java.io.DataInputStream(ffmpeg.getInputStream())) {
                    byte[] header = new byte[7];
                    while (adts.read(header, 0, 1) == 1) {
                        adts.readFully(header, 1, 6);
                        byte[] rest = new byte[(((header[3] & 3) << 11) | ((header[4] & 0xff) << 3) | ((header[5] & 0xff) >> 5)) - 7];
                        adts.readFully(rest);
                        // a header with a CRC (protection_absent 0) has two bytes more
                        frames.add(java.util.Arrays.copyOfRange(rest, (header[1] & 1) == 0 ? 2 : 0, rest.length));
                        made++;
                    }
                } catch (IOException e) {
                    System.out.println("aac encoder: " + e.getMessage());
                }
            });
            reader.start();
        }

        @Override
        public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
            try {
                if (in.hasRemaining()) {
                    byte[] pcm = new byte[in.remaining()];
                    in.get(pcm);
                    ffmpeg.getOutputStream().write(pcm);
                    ffmpeg.getOutputStream().flush();
                    samples += pcm.length / (2 * channels);
                    for (long end = System.currentTimeMillis() + 100; made < samples / 1024 - 2 && System.currentTimeMillis() < end; ) {
                        Thread.sleep(2);
                    }
                } else {
                    ffmpeg.getOutputStream().close();
                    reader.join();
                    ffmpeg.waitFor();
                }
                byte[] frame = frames.poll();
                if (frame != null) {
                    out.put(frame);
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("aac encoder: " + e.getMessage());
            }
        }
    }

    /** The microphone: the named sound at the recorder's rate and channels, in real time, then silence. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final AudioRecord record;
        private byte[] sound;
        private int position;
        /** When the recorder (re)started, and the bytes handed since. */
        private long since = -1, handed;

        Microphone(AudioRecord record) {
            this.record = record;
        }

        void start() {
            since = System.currentTimeMillis();
            handed = 0;
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            if (sound == null) {
                sound = new byte[0];
                if (microphoneSound != null) {
                    try {
                        sound = run(null, "ffmpeg", "-v", "error", "-i", microphoneSound.getPath(), "-f", "s16le",
                                "-ar", String.valueOf(record.getSampleRate()), "-ac", String.valueOf(record.getChannelCount()), "-");
                    } catch (IOException | InterruptedException e) {
                        System.out.println("microphone: " + e.getMessage());
                    }
                }
            }
            if (since < 0) {
                start();
            }
            // the samples arrive in real time from the start and wait in the device's buffer for the read; a stop ends the
            // read with the whole frames that came (a short read)
            int frame = record.getChannelCount() * 2;
            long arrived = 0;
            // The blocking flag is ignored: a read always waits until size bytes have arrived or
            // recording stops, unlike Android, where READ_NON_BLOCKING returns at once with what
            // is there.
            while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
                    && (arrived = (System.currentTimeMillis() - since) * record.getSampleRate() / 1000 * frame - handed) < size) {
                sleep(5);
            }
            int got = (int) Math.min(size, arrived) / frame * frame;
            handed += got;
            for (int i = 0; i < got; i++) {
                buffer[offset + i] = position < sound.length ? sound[position++] : 0;
            }
            return got;
        }

        private static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            byte[] bytes = new byte[size * 2];
            int got = readInByteArray(bytes, 0, bytes.length, blocking) / 2;
            for (int i = 0; i < got; i++) {
                buffer[offset + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            }
            return got;
        }
    }
}
