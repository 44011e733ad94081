package com.tencent.tmf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.tmf.shark.api.Shark;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import app.tmf.config.SharkProvider;
import app.tmf.config.TmfConfig;
import sharkserver.SharkServer;

/**
 * For the TMF module tests: one stand-in backend on loopback for all of them, the app's shark channel pointed at
 * it, and what the backend keeps in its data folder. The SDK's singletons outlive a test in Robolectric's
 * sandbox while each test has a new Application, so a test starts the modules it uses afresh (fresh()).
 */
public final class TmfBackend {
    /**
     * Shared by every test in the JVM; connect() starts it once and nothing here stops it.
     */
    public static SharkServer server;

    private TmfBackend() {
    }

    /** Starts the backend once, and a new shark channel to it on the test's Application. */
    public static void connect() throws Exception {
        // The backend outlives each test, but the channel below is rebuilt on every call because
        // each test has a new Application.
        if (server == null) {
            server = new SharkServer(Files.createTempDirectory("tmfbackend").toFile(), 0, 0);
            server.start();
        }
        pointAt(server);
        // Clears the TCP address that pointAt just set, so this channel is left with the HTTP
        // address only.
        TmfConfig.tcpServerUrl = null;
        set(SharkProvider.class, null, "shark", null);
        // The cached channel is dropped before the new Application is handed over, so the next
        // channel is made from the addresses above.
        Shark.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** Points the app's shark channel (TmfConfig) at backend: its HTTP and TCP addresses, its key, loopback probes. */
    public static void pointAt(SharkServer backend) {
        TmfConfig.httpServerUrl = backend.getHttpUrl();
        TmfConfig.tcpServerUrl = "127.0.0.1";
        TmfConfig.tcpServerPort = backend.tcpPort;
        TmfConfig.cipherKey = backend.getPublicKeyBase64();
        TmfConfig.ipv4ProbeHost = TmfConfig.detectHost = "127.0.0.1";
        TmfConfig.ipv6ProbeHost = "::1";
    }

    /** Sets a field, static (target null) or not. */
    public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A new instance of a singleton class, through its private constructor. */
    public static <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The instance is only returned. Putting it where the SDK looks for its singleton is the
        // caller's step.
        return constructor.newInstance();
    }

    /** Waits up to 60 s of the device's clock for a value (not null, not false), the app running meanwhile. */
    public static <T> T await(Callable<T> poll) throws Exception {
        // 200 rounds of 300 ms make 60 s of the device's clock, but only about 10 s of real sleep
        // plus the time spent polling.
        for (int i = 0; i < 200; i++) {
            T t = poll.call();
            // Boolean.FALSE means not yet. Any other non-null value, even an empty string, ends
            // the wait.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            pass(300);
        }
        throw new AssertionError("nothing came");
    }

    /** Lets millis of the device's clock pass, in 50 ms of real time, running the main looper. */
    public static void pass(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // idleFor only moves the looper's clock. The sleep gives real threads, the backend's and
        // the SDK's, time to answer.
        Thread.sleep(50);
    }

    /** What the backend keeps in a properties file of its data folder. */
    public static Properties stored(String file) throws Exception {
        Properties properties = new Properties();
        // server must have been started by connect() first.
        File f = new File(server.dataDir, file);
        // A missing file gives empty properties, not an error.
        if (f.isFile()) {
            try (FileInputStream in = new FileInputStream(f)) {
                properties.load(in);
            }
        }
        return properties;
    }

    /** A text file of the backend's data folder ("" if none). */
    public static String text(String file) throws Exception {
        File f = new File(server.dataDir, file);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
