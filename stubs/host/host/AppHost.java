// Stand-in for the device that hosts the app (the host's part only): it runs the app under Robolectric from
// its own start (the Application and launcher activity of the manifest) and plays the page: each line of
// standard input "NAME JSON" calls NAME of the page's __weappsNative object ("NAME" alone: no argument),
// lets the main looper and the app's threads settle, and prints what came back. "screenshot FILE.png"
// saves the screen. End of input quits. It starts the stand-in backend (sharkserver) on 127.0.0.1 and
// hands its address and key to the app through the tmf.* settings.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.base.webview.BaseWebView;
import com.tencent.core.activity.WebViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sharkserver.SharkServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDevice.Retriever.class, MediaDevice.DeviceCamera.class, MediaDevice.Recorder.class, MediaDevice.Player.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Usage: AppHost [DATA_DIR]: the stand-in backend serves from DATA_DIR (default target/shark-data). */
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        server = new SharkServer(new File(args.length > 0 ? args[0] : "target/shark-data"), 0, 0);
        server.start();
        System.setProperty("tmf.httpServerUrl", server.getHttpUrl());
        System.setProperty("tmf.tcpServerUrl", "127.0.0.1");
        System.setProperty("tmf.tcpServerPort", String.valueOf(server.tcpPort));
        System.setProperty("tmf.cipherKey", server.getPublicKeyBase64());
        System.setProperty("tmf.ipv4ProbeHost", "127.0.0.1");
        System.setProperty("tmf.ipv6ProbeHost", "::1");
        System.setProperty("tmf.detectHost", "127.0.0.1");
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The stand-in backend the app talks to (null in tests that start none). */
    static SharkServer server;

    /** A line of input beside the page's calls: its first word names it, and it is handed the rest. */
    interface Command {
        void run(String rest) throws Exception;
    }

    private final Map<String, Command> commands = new HashMap<>();
    private Activity activity;
    private int toasts, dialogs, scripts;

    @Test
    public void play() throws Exception {
        commands.put("screenshot", this::screenshot);
        MediaDevice.commands(commands, () -> activity);
        Application app = RuntimeEnvironment.getApplication();
        // the device's shared storage, mounted
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaDevice.install(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        List<String> screen = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println("started: " + launcher.getName() + " " + webView().getUrl() + " " + screen);
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            System.out.println("> " + line);
            Command command = commands.get(parts[0]);
            try {
                if (command != null) {
                    command.run(parts.length > 1 ? parts[1] : "");
                    settle();
                } else {
                    Object value = call(parts[0], parts.length > 1 ? parts[1] : null);
                    settle();
                    System.out.println("return: " + value);
                }
            } catch (Exception e) {
                settle();
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            report();
        }
        activity.finish();
        settle();
    }

    private BaseWebView webView() {
        return ((WebViewActivity) activity).webView;
    }

    private Object call(String name, String json) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface("__weappsNative");
        Method zeroArg = null, oneArg = null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 0) {
                zeroArg = m;
            } else if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) {
                oneArg = m;
            }
        }
        if (json == null && zeroArg != null) {
            return zeroArg.invoke(bridge);
        }
        if (oneArg == null) {
            throw new NoSuchMethodException("__weappsNative." + name);
        }
        return oneArg.invoke(bridge, json == null ? "{}" : json);
    }

    /** Runs the main looper, with the clock moving, until the app's threads have had time to answer. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    private void report() {
        List<String> evaluated = PageEngine.evaluated();
        for (; scripts < evaluated.size(); scripts++) {
            System.out.println("js: " + evaluated.get(scripts));
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> opened = ShadowDialog.getShownDialogs();
        for (; dialogs < opened.size(); dialogs++) {
            Dialog dialog = opened.get(dialogs);
            List<String> texts = new ArrayList<>();
            if (dialog.getWindow() != null) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? "" : " (closed)") + " " + texts);
        }
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("activity: " + next);
        }
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void screenshot(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
