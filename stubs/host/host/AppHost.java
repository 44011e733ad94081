// Stand-in for the device that hosts the app (the host's part only): it runs the app under Robolectric from
// its own start (the Application and launcher activity of the manifest) and plays the page: each line of
// standard input "NAME JSON" calls NAME of the page's __weappsNative object ("NAME" alone: no argument, a
// JSON array: the arguments of a method of two or more), lets the main looper and the app's threads settle,
// and prints what came back. Other lines are the device's: "click TEXT", "longclick [TEXT]", "fileinput", "back",
// "answer CODE [FILE|URI ...]", "deny PERMISSION", "screenshot FILE.png" (see the README). Activities of the
// app's own package that it starts are created and become the front; others wait for "answer". End of input
// quits. It starts the stand-in backend (sharkserver) on 127.0.0.1 and hands its address and key to the app
// (tmf.* settings).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.base.webview.BaseWebView;
import com.tencent.core.activity.WebViewActivity;
import com.tencent.core.weda.WeDa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import poiserver.PoiServer;
import sharkserver.SharkServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, HostDevice.Keyboard.class, HostDevice.Frame.class, Radios.Adapter.class, Radios.Device.class, Radios.Gatt.class,
        Radios.Network.class, Radios.Card.class, Radios.Chip.class, Radios.Tech.class, Devices.Sensors.class, MediaDevice.DeviceCamera.class, MediaDevice.Player.class, MediaDevice.Retriever.class,
        MediaDevice.Recorder.class, MediaDevice.AudioInput.class, MediaDevice.Surfaces.class, MediaDevice.Videos.class, MediaDevice.Services.class, YuvJpeg.class, MediaDemuxer.class,
        MediaMuxerDevice.class, VideoCodec.class, VideoCodec.Reader.class}, application = HostDevice.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Usage: AppHost [DATA_DIR [WEB_DIR]]: the stand-in backend serves from DATA_DIR (default target/shark-data),
     * the web server the files of WEB_DIR (default target/www).
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("host.dataDir", args.length > 0 ? args[0] : "target/shark-data");
        System.setProperty("host.webDir", args.length > 1 ? args[1] : "target/www");
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the backend inside Robolectric's sandbox, before the app: the sandbox loads its own copy of every
     * class, so only a server made here is the one that the host's lines reach through AppHost.server.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        server = new SharkServer(new File(System.getProperty("host.dataDir")), 0, 0);
        server.start();
        web = new WebServer(new File(System.getProperty("host.webDir")));
        System.out.println("web server: " + web.getUrl() + " serves " + web.root.getAbsolutePath());
        System.setProperty("tmf.httpServerUrl", server.getHttpUrl());
        System.setProperty("tmf.tcpServerUrl", "127.0.0.1");
        System.setProperty("tmf.tcpServerPort", String.valueOf(server.tcpPort));
        System.setProperty("tmf.cipherKey", server.getPublicKeyBase64());
        System.setProperty("tmf.ipv4ProbeHost", "127.0.0.1");
        System.setProperty("tmf.ipv6ProbeHost", "::1");
        System.setProperty("tmf.detectHost", "127.0.0.1");
        System.setProperty("tmf.offlinePublicKey", ((sharkserver.OfflineDesk) server.desk(5001)).getPublicKeyBase64());
        ocr = new ocrserver.OcrServer(System.getProperty("ocr.secretId", System.getProperty("weda.tcOcrSecretId")),
                System.getProperty("ocr.secretKey", System.getProperty("weda.tcOcrSecretKey")));
        System.setProperty("ocr.resultApiUrl", ocr.getUrl());
        PoiServer poiServer = new PoiServer(PoiServer.DATA, 0);
        poiServer.start();
        System.setProperty("map.poiServerUrl", poiServer.getUrl());
    }

    /** The stand-in backend the app talks to (null in tests that start none). */
    static SharkServer server;
    /** The cloud OCR API's stand-in, with the account of the settings ocr.secretId and ocr.secretKey (by default the app's). */
    static ocrserver.OcrServer ocr;
    /** The web server the page's network calls reach (see WebServer). */
    static WebServer web;
    /** The data folder: the backend's, and the device's storage kept between starts (null in tests). */
    private static File dataDir;

    /** A line of input beside the page's calls: its first word names it, and it is handed the rest. */
    interface Command {
        void run(String rest) throws Exception;
    }

    private final Map<String, Command> commands = new HashMap<>();
    /** The activities of the app, the front one last. */
    private final List<Screen> screens = new ArrayList<>();
    /** Activities of other apps that the app asked for, waiting for "answer", the latest last. */
    private final List<Screen> outside = new ArrayList<>();
    private final Set<String> denied = new HashSet<>();
    private Activity activity;
    private int toasts, dialogs, scripts;
    /** The last taskId, fd and id the app handed the page, and the last return value (not null), for "{taskId}", "{fd}", "{id}" and "{return}" in a line. */
    private final Map<String, String> ids = new HashMap<>();
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private static AppHost current;

    /** An activity of the app, or one of another app that it asked for, with who asked and the request code. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        Activity requester;
        int requestCode = -1;
    }

    /** The front activity of the app. */
    static Activity front() {
        return current.activity;
    }

    @Test
    public void play() throws Exception {
        current = this;
        dataDir = System.getProperty("host.dataDir") != null ? new File(System.getProperty("host.dataDir")) : null;
        commands.put("screenshot", this::screenshot);
        commands.put("conch", ConchLines::conch);
        commands.put("patch", ConchLines::patch);
        commands.put("backend", ConchLines::records);
        commands.put("push", PushLines::push);
        commands.put("notification", PushLines::notification);
        commands.put("vendor", PushLines::vendor);
        commands.put("click", this::click);
        commands.put("longclick", this::longClick);
        // the page's <input type=file> is tapped: the web engine asks the app's chrome client for files
        commands.put("fileinput", rest -> shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(),
                uris -> System.out.println("page: the file input got " + (uris == null ? null : Arrays.toString(uris))), null));
        commands.put("texts", rest -> {
            List<String> texts = new ArrayList<>();
            texts(frontView(), texts);
            System.out.println("texts: " + texts);
        });
        commands.put("back", rest -> back());
        commands.put("answer", this::answer);
        commands.put("deny", rest -> deny(rest.trim()));
        commands.put("offline", rest -> OfflineLines.run(server, rest));
        commands.put("wait", rest -> {
            // The loop ends by real time, but each settle() advances the looper clock about 2 s in
            // some 300 ms. So "wait 1000" can run up to about 8 s of main-looper time, ahead of a
            // device's clock.
            for (long end = System.currentTimeMillis() + Long.parseLong(rest.trim()); System.currentTimeMillis() < end; ) {
                settle();
            }
        });
        commands.put("background", rest -> background());
        commands.put("foreground", rest -> foreground());
        commands.put("battery", HostDevice::battery);
        commands.put("network", rest -> HostDevice.network(rest.trim()));
        commands.put("memory", rest -> HostDevice.memory(activity, rest));
        commands.put("screen", rest -> HostDevice.screen(activity, rest));
        commands.put("keyboard", rest -> HostDevice.keyboard(activity, rest));
        // the integrating app's entry to the debug page (nothing in the app calls it)
        commands.put("debug", rest -> WeDa.jumpTest(activity));
        Devices devices = new Devices(AppHost::front);
        commands.put("bluetooth", devices::bluetooth);
        commands.put("classic", devices::classic);
        commands.put("ble", devices::ble);
        commands.put("blevalue", devices::bleValue);
        commands.put("bleaway", devices::bleAway);
        commands.put("beacon", devices::beacon);
        commands.put("sensor", devices::sensor);
        commands.put("wifi", devices::wifi);
        commands.put("nfc", devices::nfc);
        commands.put("apdu", devices::apdu);
        commands.put("fingerprint", devices::fingerprint);
        commands.put("contact", devices::contact);
        commands.put("stroke", devices::stroke);
        commands.put("camera", CameraFeed::see);
        commands.put("example", SdkExample::run);
        commands.put("location", DeviceLocation::set);
        commands.put("type", rest -> Typing.type(activity, rest));
        MediaDevice.commands(commands, () -> activity);
        Application app = RuntimeEnvironment.getApplication();
        // the device's shared storage, mounted
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the permissions the manifest asks for, granted as at install
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Runtime (dangerous) permissions are granted here too. A device on Android 6 or later
        // leaves these refused until the app requests them and the user agrees.
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        HostDevice.battery("80");
        MediaDevice.install(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Screen first = new Screen();
        first.intent = launch;
        open(first, Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class));
        settle();
        List<String> screen = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println("started: " + activity.getClass().getName() + " " + webView().getUrl() + " " + screen);
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = web == null ? line.trim() : line.trim().replace("{web}/", web.getUrl());
            for (Map.Entry<String, String> id : ids.entrySet()) {
                line = line.replace("{" + id.getKey() + "}", id.getValue());
            }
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
                    remember(String.valueOf(value));
                    if (value != null) {
                        ids.put("return", String.valueOf(value));
                    }
                }
            } catch (Exception e) {
                settle();
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            report();
        }
        if (dataDir != null) {
            HostDevice.saveStorage(new File(dataDir, "device"));
        }
    }

    /** The web view of the front-most activity that has one. */
    private BaseWebView webView() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).activity instanceof WebViewActivity) {
                return ((WebViewActivity) screens.get(i).activity).webView;
            }
        }
        throw new IllegalStateException("no activity with a web view");
    }

    private Object call(String name, String json) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface("__weappsNative");
        JSONArray array = json != null && json.startsWith("[") ? new JSONArray(json) : null;
        Map<Integer, Method> byArity = new HashMap<>();
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                byArity.put(m.getParameterCount(), m);
            }
        }
        if (array != null && array.length() >= 2 && byArity.containsKey(array.length())) {
            Method m = byArity.get(array.length());
            Object[] args = new Object[array.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = argument(array.get(i), m.getParameterTypes()[i]);
            }
            return m.invoke(bridge, args);
        }
        if (json == null && byArity.containsKey(0)) {
            return byArity.get(0).invoke(bridge);
        }
        if (byArity.containsKey(1)) {
            Method m = byArity.get(1);
            return m.invoke(bridge, argument(json == null ? "{}" : json, m.getParameterTypes()[0]));
        }
        throw new NoSuchMethodException("__weappsNative." + name + (byArity.isEmpty() ? "" : " takes " + byArity.keySet() + " arguments"));
    }

    /** A JSON value as the type a JavaScript interface method takes, as the web engine converts it. */
    private static Object argument(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return value == JSONObject.NULL ? null : text;
    }

    /** Keeps the taskId, fd and id that a reply or return value hands the page. */
    private void remember(String reply) {
        Matcher id = Pattern.compile("\\\\?\"(taskId|fd|id)\\\\?\":\\\\?\"(\\w+)").matcher(reply);
        while (id.find()) {
            ids.put(id.group(1), id.group(2));
        }
    }

    /** settle() of the running host, for a line that waits on what the app does with the activities it started. */
    static void settleFront() throws Exception {
        current.settle();
    }

    /** Runs the main looper, with the clock moving, until the app's threads have had time to answer. */
    private void settle() throws Exception {
        // Unlike on a device, the main looper runs only inside this loop. Each call moves its
        // clock 10 × 200 ms = 2 s, while the app's own threads get only about 10 × 30 ms = 300 ms
        // of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
            follow();
        }
    }

    /**
     * Does what the device does with the activities the app started and finished since the last look: its
     * own are created and come to the front, a finished one goes and hands its result to the one that
     * asked, a permission request is answered, others wait for "answer".
     */
    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            shadowOf(app).getNextStartedActivity();
            Screen started = new Screen();
            started.intent = next.intent;
            started.requestCode = next.requestCode;
            started.requester = activity;
            ActivityInfo info = next.intent.resolveActivityInfo(app.getPackageManager(), 0);
            ComponentName component = next.intent.getComponent();
            String own = component != null && component.getPackageName().equals(app.getPackageName()) ? component.getClassName()
                    : info != null && info.packageName.equals(app.getPackageName()) ? info.name : null;
            if (PERMISSIONS.equals(next.intent.getAction())) {
                permissions(started);
            } else if (own != null) {
                System.out.println("activity: " + next.intent);
                open(started, Class.forName(own).asSubclass(Activity.class));
                List<String> texts = new ArrayList<>();
                texts(activity.getWindow().getDecorView(), texts);
                System.out.println("front: " + own + " " + texts);
            } else {
                outside.add(started);
                System.out.println("activity: " + next.intent + (started.requestCode >= 0 ? " (waits for answer)" : ""));
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen gone = screens.get(i);
            if (gone.activity.isFinishing() || gone.activity.isDestroyed()) {
                screens.remove(i);
                boolean wasFront = gone.activity == activity;
                if (screens.isEmpty()) {
                    System.out.println("closed: " + gone.activity.getClass().getName() + " (no activity left)");
                    gone.controller.pause().stop().destroy();
                    return;
                }
                Screen back = screens.get(screens.size() - 1);
                activity = back.activity;
                System.out.println("closed: " + gone.activity.getClass().getName() + ", front: " + activity.getClass().getName());
                if (!gone.activity.isDestroyed()) {
                    gone.controller.pause();
                }
                if (wasFront) {
                    back.controller.restart();
                }
                if (gone.requestCode >= 0 && gone.requester != null && !gone.requester.isFinishing()) {
                    ShadowActivity shadow = shadowOf(gone.activity);
                    shadowOf(gone.requester).receiveResult(gone.intent, shadow.getResultCode(), shadow.getResultIntent());
                    System.out.println("result: " + shadow.getResultCode() + " " + shadow.getResultIntent() + " to " + gone.requester.getClass().getSimpleName());
                }
                if (wasFront) {
                    back.controller.resume().topActivityResumed(true);
                }
                if (!gone.activity.isDestroyed()) {
                    gone.controller.stop().destroy();
                }
            }
        }
    }

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** Answers a permission request: granted, but for those "deny" named, which are refused this once. */
    private void permissions(Screen request) {
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] grants = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            grants[i] = denied.remove(names[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            if (grants[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
        }
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        System.out.println("permissions: " + Arrays.toString(names) + " " + Arrays.toString(grants));
        shadowOf(request.requester).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, result);
    }

    /** "deny PERMISSION": the permission is refused until the next request for it, which is refused. */
    private void deny(String permission) {
        denied.add(permission);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        System.out.println("denied: " + permission);
    }

    /** Creates an activity of the app and brings it to the front, the one behind it stopped. */
    private void open(Screen screen, Class<? extends Activity> type) {
        Activity behind = activity;
        screen.controller = Robolectric.buildActivity(type, screen.intent);
        screen.activity = screen.controller.get();
        screens.add(screen);
        activity = screen.activity;
        if (behind != null) {
            Screen previous = screens.get(screens.size() - 2);
            previous.controller.pause();
            screen.controller.setup();
            if (!behind.isFinishing()) {
                previous.controller.stop();
            }
        } else {
            screen.controller.setup();
        }
    }

    /** "background": the home key; the app goes to the background, its front activity paused and stopped. */
    private void background() {
        screens.get(screens.size() - 1).controller.pause().stop();
        System.out.println("background: " + activity.getClass().getName());
    }

    /** "foreground": the app is brought back; its front activity restarts and resumes. */
    private void foreground() {
        screens.get(screens.size() - 1).controller.restart().resume().topActivityResumed(true);
        System.out.println("foreground: " + activity.getClass().getName());
    }

    /** "back": the back key of the front dialog, if it takes the focus, else of the front activity. */
    private void back() {
        Dialog dialog = frontDialog();
        if (dialog != null && (dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
            dialog.onBackPressed();
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * "answer CODE [FILE|URI ...]": the latest activity of another app that the app asked for ends with CODE
     * (-1 done, 0 cancelled), with the files or addresses given: a camera with an output writes the first
     * file there, else one is the result's data and more are its clip data.
     */
    private void answer(String rest) throws Exception {
        if (outside.isEmpty()) {
            throw new IllegalStateException("no activity waits for an answer");
        }
        Screen asked = outside.remove(outside.size() - 1);
        String[] words = rest.trim().split("\\s+");
        int code = Integer.parseInt(words[0]);
        List<Uri> uris = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            uris.add(words[i].contains(":") ? Uri.parse(words[i]) : Uri.fromFile(new File(words[i]).getAbsoluteFile()));
        }
        Intent data = null;
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null && !uris.isEmpty()) {
            try (InputStream in = new FileInputStream(uris.get(0).getPath());
                 OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                in.transferTo(out);
            }
        } else if (!uris.isEmpty()) {
            data = new Intent().setData(uris.get(0));
            if (uris.size() > 1) {
                ClipData clip = ClipData.newRawUri("", uris.get(0));
                for (Uri uri : uris.subList(1, uris.size())) {
                    clip.addItem(new ClipData.Item(uri));
                }
                data.setClipData(clip);
            }
        }
        System.out.println("answer: " + asked.intent + " -> " + code + " " + data);
        if (code == Activity.RESULT_OK && (ContactsContract.Intents.Insert.ACTION.equals(asked.intent.getAction())
                || Intent.ACTION_INSERT_OR_EDIT.equals(asked.intent.getAction()))) {
            Devices.saveContact(asked.intent);
        }
        if (asked.requestCode >= 0) {
            shadowOf(asked.requester).receiveResult(asked.intent, code, data);
        }
    }

    /** The front dialog shown, or null. */
    private static Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).getWindow() != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The root view of the front dialog, else of the front activity. */
    private View frontView() {
        Dialog dialog = frontDialog();
        return (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
    }

    /**
     * "click TEXT": clicks the shown view with that text in the front dialog, else in the front activity; also in
     * the activity behind a dialog that lets touches outside it through (not focusable, or not touch modal).
     */
    private void click(String text) {
        Dialog dialog = frontDialog();
        View view = find(frontView(), text);
        if (view == null && dialog != null && (dialog.getWindow().getAttributes().flags
                & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) != 0) {
            view = find(activity.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view shows \"" + text + "\"");
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    /** "longclick [TEXT]": a long press on the shown view with that text, else on the middle of the front screen. */
    private void longClick(String text) {
        View root = frontView();
        View view = text.isEmpty() ? at(root, root.getWidth() / 2, root.getHeight() / 2) : find(root, text);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isLongClickable()) {
                v.performLongClick();
                return;
            }
        }
        throw new IllegalArgumentException("no view to long-press");
    }

    /** The deepest shown view under the point (x, y) of the screen. */
    private static View at(View view, int x, int y) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = at(((ViewGroup) view).getChildAt(i), x, y);
            if (found != null) {
                return found;
            }
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void report() {
        List<String> evaluated = PageEngine.evaluated();
        for (; scripts < evaluated.size(); scripts++) {
            System.out.println("js: " + evaluated.get(scripts));
            remember(evaluated.get(scripts));
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            String text = ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text");
            List<String> texts = new ArrayList<>();
            if (text == null && shown.get(toasts).getView() != null) {
                texts(shown.get(toasts).getView(), texts);
            }
            System.out.println("toast: " + (text != null ? text : texts));
        }
        List<Dialog> opened = ShadowDialog.getShownDialogs();
        for (; dialogs < opened.size(); dialogs++) {
            Dialog dialog = opened.get(dialogs);
            List<String> texts = new ArrayList<>();
            if (dialog.getWindow() != null) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? "" : " (closed)") + " " + texts);
            watch(dialog);
        }
        if (activity.getRequestedOrientation() != orientation) {
            orientation = activity.getRequestedOrientation();
            System.out.println("orientation: " + (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape"
                    : orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : String.valueOf(orientation)));
        }
    }

    /** Prints when a shown dialog closes. */
    private static void watch(Dialog dialog) {
        if (dialog.isShowing() && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    System.out.println("dialog closed: " + dialog.getClass().getSimpleName());
                }
            });
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** "screenshot FILE.png": the front activity's screen. */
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
