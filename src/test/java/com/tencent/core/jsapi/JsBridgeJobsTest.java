/*
 * Drives the object that the launcher activity's WebView exposes as __weappsNative. It calls the
 * object's JavascriptInterface methods by reflection, with JSON text as the page would send it,
 * and checks the JavaScript the activity sends back through PageEngine's record of evaluated
 * scripts. start() grants every manifest permission, mounts a fake shared storage, builds the
 * activity and lets its page load. It then records how many scripts were already sent, so
 * replies() returns only the scripts caused by later calls. Each call is followed by a short idle
 * of the paused main looper, so posted work and replies run before the asserts. Some tests also
 * drive the lifecycle, dialogs, the file chooser, the debug page and WeDaConfig directly.
 */
package com.tencent.core.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.base.activity.TitleActivity;
import com.tencent.base.view.dialog.BottomDialog;
import com.tencent.base.wxstyle.WXTabLayout;
import com.tencent.core.R;
import com.tencent.core.activity.H5Activity;
import com.tencent.core.base.WeDaActivity;
import com.tencent.core.fragment.TestUIFragment;
import com.tencent.core.weda.WeDa;
import com.tencent.core.weda.WeDaConfig;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.PageEngine;

/** Each job group of the page's bridge, called as the page calls __weappsNative of the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeJobsTest {
    /**
     * Kept so tests can pause, stop, restart and resume the activity, which is what fires the
     * page's hide and show callbacks.
     */
    private ActivityController<WeDaActivity> controller;
    private WeDaActivity activity;
    /**
     * Held as Object and reached only by reflection, since it comes from the web view shadow's
     * registry of interfaces.
     */
    private Object bridge;
    /**
     * Index into PageEngine.evaluated() of the first script that replies() has not yet returned;
     * set at the end of start() and advanced by every replies().
     */
    private int seen;

    @Before
    public void start() throws Exception {
        // the permissions of the manifest, granted as at install
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // and the device's shared storage, mounted
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start and resume, so the web view and its bridge exist before they
        // are read below.
        controller = Robolectric.buildActivity(WeDaActivity.class).setup();
        activity = controller.get();
        bridge = shadowOf(activity.webView).getJavascriptInterface("__weappsNative");
        // The 1500 ms let the page's startup work post its scripts before the baseline is taken;
        // otherwise those scripts would turn up in a test's first replies().
        idle(1500);
        seen = PageEngine.evaluated().size();
    }

    /**
     * Advances the paused main looper's clock and runs every task due within the span, so a 300 ms
     * setTimeout fires only once at least 300 ms have been idled.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the bridge method's own return value, which is the synchronous answer of the *Sync
     * calls; any reply sent through a callback is read separately with replies().
     */
    private Object call(String name, String json) throws Exception {
        // the page reaches only the methods marked for it
        java.lang.reflect.Method method = bridge.getClass().getMethod(name, String.class);
        // The method name is the failure message, so a bridge method lacking the annotation names
        // itself.
        assertTrue(name, method.isAnnotationPresent(JavascriptInterface.class));
        Object value = method.invoke(bridge, json);
        // Lets work the bridge method posted to the main thread run, so its callback script is
        // recorded before replies() is read.
        idle(100);
        return value;
    }

    /** The JavaScript sent to the page since the last look. */
    private String replies() {
        // Copied before slicing, so scripts recorded later cannot change the list being joined.
        List<String> all = new ArrayList<>(PageEngine.evaluated());
        // The scripts are joined with line breaks, so each one stays a separate line in the text
        // the asserts search.
        String sent = String.join("\n", all.subList(seen, all.size()));
        seen = all.size();
        return sent;
    }

    /**
     * Builds the exact callback script the page receives: error, data and callback id, each in
     * single quotes. For example, reply("i1", "null", "{\"data\":\"\"}") gives
     * __navtiveAsyncCallback('null','{"data":""}','i1'). An absent error or data is the word null
     * inside quotes.
     */
    private static String reply(String callback, String error, String data) {
        return "__navtiveAsyncCallback('" + error + "','" + data + "','" + callback + "')";
    }

    /**
     * The actual text is the failure message, so a miss shows everything that was sent.
     */
    private static void assertContains(String expected, String actual) {
        assertTrue(actual, actual.contains(expected));
    }

    /**
     * Collects the text of visible TextViews depth first, in child order, into out and returns
     * that same list. Invisible or gone subtrees are skipped whole, so a hidden tab bar yields
     * nothing.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    @Test
    public void bridgeCoreInvokesTheHandlerAndTellsThePageOfShowAndHide() throws Exception {
        // The data field is itself JSON held in a string, hence the double escaping; the key read
        // is never stored, so the reply carries an empty string.
        call("invoke", "{\"callback\":\"i1\",\"apiName\":\"getStorageSync\",\"data\":\"{\\\"data\\\":{\\\"key\\\":\\\"none\\\"}}\"}");
        // An apiName the synchronous handler doesn't know is answered with code -1 on the call's
        // callback.
        call("invoke", "{\"callback\":\"i2\",\"apiName\":\"nope\",\"data\":\"{}\"}");
        call("invoke", "{\"callback\":\"i3\",\"data\":\"{}\"}");
        // The page hide and show callbacks are only registered here; they are answered when the
        // lifecycle below fires.
        call("onPageHide", "{\"callback\":\"p1\",\"data\":{}}");
        call("onPageShow", "{\"callback\":\"p2\",\"data\":{}}");
        // a second onAppHide replaces the first
        call("onAppHide", "{\"callback\":\"h1\",\"data\":{}}");
        call("onAppHide", "{\"callback\":\"h2\",\"data\":{}}");
        String sent = replies();
        assertContains(reply("i1", "null", "{\"data\":\"\"}"), sent);
        assertContains(reply("i2", "{\"code\":-1,\"msg\":\"nope is no synchronous api\"}", "null"), sent);
        assertContains(reply("i3", "{\"code\":-1,\"msg\":\"apiName is null\"}", "null"), sent);
        // Stopping the activity is the app-hide event; the page gets both the p1 answer and a
        // separate onAppHide script.
        controller.pause().stop();
        idle(100);
        sent = replies();
        assertContains(reply("p1", "null", "{\"success\":true}"), sent);
        assertContains("onAppHide('{}')", sent);
        // Equal first and last positions mean h2 was answered at most once; with the next assert,
        // only the latest registration is kept.
        assertEquals(sent.indexOf("'h2')"), sent.lastIndexOf("'h2')"));
        assertFalse(sent.contains("'h1')"));
        // Restarting and resuming is the matching show event, which answers p2 and sends
        // onAppShow.
        controller.restart().resume();
        idle(100);
        sent = replies();
        assertContains(reply("p2", "null", "{\"success\":true}"), sent);
        assertContains("onAppShow('{}')", sent);
        // offAppHide answers on its own callback, and the page hears no more hide
        call("offAppHide", "{\"callback\":\"h3\",\"data\":{}}");
        // An exact match, so offAppHide sends one script and nothing else; its data has a space
        // and a string "true", unlike the other success replies.
        assertEquals(reply("h3", "null", "{ \"success\":\"true\"}"), replies());
        controller.pause().stop();
        idle(100);
        // A second hide after offAppHide must not reach the h2 callback again.
        assertFalse(replies().contains("'h2')"));
    }

    @Test
    public void timersFireUntilClearedAndBuffersRoundTrip() throws Exception {
        // The delay arrives as a string; other fields of data, here rest, are echoed back in the
        // reply.
        call("setTimeout", "{\"callback\":\"t1\",\"data\":{\"delay\":\"300\",\"rest\":\"x\"}}");
        // Nothing fires before the clock is advanced, because the looper is paused.
        assertFalse(replies().contains("'t1'"));
        idle(300);
        // The reply carries the timer's number as a string next to the echoed fields.
        assertTrue(Pattern.compile("'null','\\{\"number\":\"\\d+\",\"rest\":\"x\"\\}','t1'").matcher(replies()).find());
        // With a 200 ms interval, 500 ms of idling gives ticks at 200 and 400 ms, so at least two
        // replies.
        call("setInterval", "{\"callback\":\"t2\",\"data\":{\"delay\":\"200\"}}");
        idle(500);
        // rest was never sent, so it comes back as the string "null"; the captured number is the
        // interval's id.
        Matcher tick = Pattern.compile("\"number\":\"(\\d+)\",\"rest\":\"null\"\\}','t2'").matcher(replies());
        assertTrue(tick.find());
        assertTrue(tick.find());
        // Passing the captured number as timeoutID shows that this number is what clears the
        // timer.
        call("clearInterval", "{\"callback\":\"t3\",\"data\":{\"timeoutID\":\"" + tick.group(1) + "\"}}");
        assertContains(reply("t3", "null", "{\"success\":true}"), replies());
        // A further 1000 ms would give about five ticks if the interval were still running.
        idle(1000);
        assertFalse(replies().contains("'t2'"));
        // one line, however long: no line break in the text or in the page's JSON
        String long64 = (String) call("arrayBufferToBase64", "{\"callback\":\"t4\",\"data\":{\"arrayBuffer\":" + java.util.Arrays.toString(new int[60]) + "}}");
        assertEquals(80, long64.length());
        assertContains(reply("t4", "null", "{\"Base64\":\"" + long64 + "\"}"), replies());
        call("base64ToArrayBuffer", "{\"callback\":\"t5\",\"data\":{\"base64\":\"AQID\"}}");
        assertContains(reply("t5", "null", "{\"arrayBuffer\":[1,2,3]}"), replies());
    }

    @Test
    public void deviceInfoGivesLaunchOptionsBatteryAndTheNetworkAfterThePermission() throws Exception {
        // The launch options name the packaged asset page; the same JSON is both the return value
        // and the callback's data.
        String launch = "{\"path\":\"file:///android_asset/h5/main/preview/back-service/index.html\",\"query\":{}}";
        assertEquals(launch, call("getLaunchOptionsSync", "{\"callback\":\"d1\",\"data\":{}}"));
        assertContains(reply("d1", "null", launch), replies());
        call("onMemoryWarning", "{\"callback\":\"d3\",\"data\":{}}");
        // One trim call per level; the expected replies show each level reported in order, with 60
        // reported as 15.
        for (int level : new int[]{5, 10, 15, 60}) {
            activity.onTrimMemory(level);
        }
        idle(100);
        // An exact match: one reply per trim call, and no other script.
        assertEquals(String.join("\n", reply("d3", "null", "{\"level\":5}"), reply("d3", "null", "{\"level\":10}"),
                reply("d3", "null", "{\"level\":15}"), reply("d3", "null", "{\"level\":15}")), replies());
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 55);
        // Called with bare {} and no callback; the answer comes only as the return value, with the
        // level as a string.
        assertEquals("{\"level\":\"55\",\"isCharging\":false}", call("getBatteryInfoSync", "{}"));

        // the location permission is asked first; the page hears the network once it is answered
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        call("getNetworkType", "{\"callback\":\"d2\",\"data\":{}}");
        idle(100);
        assertFalse(replies().contains("'d2'"));
        // Robolectric records the permission request as an activity started for a result, whose
        // extra lists the permissions asked for.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The permissions are granted first, so a recheck after the result agrees with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // This who string routes the result to the activity's permission callback; the all-zero
        // results array is PERMISSION_GRANTED for every name.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        idle(100);
        // signalStrength may be negative, hence the optional minus sign.
        assertTrue(Pattern.compile("'null','\\{\"networkType\":\"\\w+\",\"signalStrength\":-?\\d+\\}','d2'").matcher(replies()).find());
    }

    @Test
    public void updateAppNeedsNoData() throws Exception {
        // No data field at all, yet updateApp still answers success.
        call("updateApp", "{\"callback\":\"u1\"}");
        assertContains(reply("u1", "null", "{\"success\":true}"), replies());
    }

    @Test
    public void dialogsAnswerWithTheButtonOrItemClicked() throws Exception {
        call("showModal", "{\"callback\":\"m1\",\"data\":{\"title\":\"T\",\"content\":\"C\",\"confirmText\":\"Yes\"}}");
        // The button is found by its label inside the latest dialog's window.
        View yes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        yes.performClick();
        idle(100);
        assertContains(reply("m1", "null", "{\"confirm\":true,\"cancel\":false}"), replies());
        // Clicking the confirm button also closes the modal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        call("showActionSheet", "{\"callback\":\"m2\",\"data\":{\"itemList\":[\"a\",\"b\"]}}");
        View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "b");
        // The item view's parent is the list, which the click is sent through with position 1.
        AdapterView<?> list = (AdapterView<?>) b.getParent();
        list.performItemClick(b, 1, 1);
        idle(100);
        // The tapped index comes back as a string.
        assertContains(reply("m2", "null", "{\"tapIndex\":\"1\"}"), replies());
        // Cancel answers the index past the whole list, not past the rows shown
        call("showActionSheet", "{\"callback\":\"m4\",\"data\":{\"itemList\":[\"i\"" + ",\"i\"".repeat(29) + "]}}");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel").performClick();
        idle(100);
        assertContains(reply("m4", "null", "{\"tapIndex\":\"30\"}"), replies());

        // a toast's duration is its own: the next toast, with none, goes after 1.5 s
        call("showToast", "{\"callback\":\"m5\",\"data\":{\"title\":\"long\",\"duration\":\"10000\"}}");
        call("showToast", "{\"callback\":\"m6\",\"data\":{\"title\":\"short\"}}");
        // 1500 ms closes the dialog even though the first toast asked for 10 000 ms.
        idle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a loading mask blocks the page until a call without one
        call("showLoading", "{\"callback\":\"m7\",\"data\":{\"title\":\"T\",\"mask\":\"true\"}}");
        // With mask true the dialog window is focusable, so it takes input instead of letting it
        // reach the page.
        assertEquals(0, ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        call("showLoading", "{\"callback\":\"m8\",\"data\":{\"title\":\"T\",\"mask\":\"false\"}}");
        // FLAG_NOT_FOCUSABLE also makes the window non-modal for touches, so with mask false
        // touches outside it reach the page.
        assertTrue((ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        // a missing title is answered through the call's own callback
        call("showLoading", "{\"callback\":\"m3\",\"data\":{}}");
        assertContains(reply("m3", "{\"code\":2,\"msg\":\"title为空\"}", "null"), replies());
        // showAppToast takes plain text, not JSON, and shows a platform Toast rather than a
        // dialog.
        call("showAppToast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callsWithoutDataAndToastsWithBadValuesAreAnswered() throws Exception {
        // A missing data field is answered with code 2 on the call's callback, not dropped.
        call("nextTick", "{\"callback\":\"u1\"}");
        assertContains(reply("u1", "{\"code\":2,\"msg\":\"data-callback参数为空\"}", "null"), replies());
        // Missing data gives the same title error as empty data.
        call("showLoading", "{\"callback\":\"u2\"}");
        assertContains(reply("u2", "{\"code\":2,\"msg\":\"title为空\"}", "null"), replies());
        // a refused toast leaves the shown one its time; a duration that is no number is the default
        call("showToast", "{\"callback\":\"u3\",\"data\":{\"title\":\"T\",\"duration\":\"3000\"}}");
        // The bad icon is refused; the 3000 ms idle shows the first toast still closing on its own
        // schedule.
        call("showToast", "{\"callback\":\"u4\",\"data\":{\"title\":\"T\",\"icon\":\"bad\"}}");
        idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        call("showToast", "{\"callback\":\"u5\",\"data\":{\"title\":\"T\",\"duration\":\"soon\"}}");
        // A duration that is not a number is still answered with success.
        assertContains(reply("u5", "null", "{\"success\":true}"), replies());
        idle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the first TextView in depth-first order whose text equals the given text exactly, or
     * null if none does. Unlike texts(), it ignores visibility. contentEquals compares a styled
     * CharSequence by its characters.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void navigationBarShowsTitleMenuBoundsAndOrientation() throws Exception {
        call("setNavigationBarTitle", "{\"callback\":\"n1\",\"data\":{\"title\":\"New\"}}");
        // The first visible text in the title layout is the title.
        assertEquals("New", texts(activity.findViewById(R.id.wx_title_layout), new ArrayList<>()).get(0));
        call("getMenuButtonBoundingClientRect", "{\"callback\":\"n2\",\"data\":{}}");
        // Only height and width are checked as integers; further fields follow them.
        assertTrue(Pattern.compile("'null','\\{\"height\":\\d+,\"width\":\\d+,.*\\}','n2'").matcher(replies()).find());
        // "horizontal" maps to the landscape orientation.
        call("setScreenOrientation", "{\"callback\":\"n3\",\"data\":{\"orientation\":\"horizontal\"}}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // "red" is rejected with code 4.
        call("setBackgroundColor", "{\"callback\":\"n4\",\"data\":{\"backgroundColor\":\"red\"}}");
        // Read once, so both replies are checked in the same text.
        String sent = replies();
        assertContains(reply("n3", "null", "{\"success\":true}"), sent);
        assertContains(reply("n4", "{\"code\":4,\"msg\":\"backgroundColor不合法\"}", "null"), sent);
    }

    @Test
    public void aPlainPageOutsideWeDaTakesTheBackAnimation() throws Exception {
        // An H5Activity, not the WeDa launcher, opened at an address that gives no page.
        Intent intent = new Intent(activity, H5Activity.class).putExtra("extra_url", "http://127.0.0.1:9/p.html");
        H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        Object plain = shadowOf(page.webView).getJavascriptInterface("__weappsNative");
        // Called with no callback and a stack length of 1; the plain page must stay open.
        plain.getClass().getMethod("navBarBackAnimation", String.class).invoke(plain, "{\"data\":{\"left\":\"a\",\"right\":\"b\",\"stackLength\":1}}");
        idle(100);
        assertFalse(page.isFinishing());
    }

    @Test
    public void tabBarComesFromTheConfigAndRejectsAnIndexThatIsNoNumber() throws Exception {
        // The tab layout is found as the third child of the title layout's parent, so this depends
        // on that layout order.
        WXTabLayout tabs = (WXTabLayout) ((ViewGroup) activity.findViewById(R.id.wx_title_layout).getParent()).getChildAt(2);
        // The labels come from the app's config, and the first tab starts selected.
        assertEquals(List.of("Home", "Mine"), texts(tabs, new ArrayList<>()));
        assertTrue(tabs.isSelectTab(0));
        // An index sent as a numeric string is accepted here, while "x" below is rejected with
        // code 4.
        call("setTabBarItem", "{\"callback\":\"b1\",\"data\":{\"index\":\"1\",\"text\":\"Me\"}}");
        assertEquals(List.of("Home", "Me"), texts(tabs, new ArrayList<>()));
        call("setTabBarStyle", "{\"callback\":\"b4\",\"data\":{\"borderStyle\":\"white\"}}");
        // borderStyle "white" becomes the divider's background color.
        assertEquals(Color.WHITE, ((ColorDrawable) tabs.findViewById(R.id.tab_divide).getBackground()).getColor());
        call("hideTabBar", "{\"callback\":\"b2\",\"data\":{}}");
        assertEquals(View.GONE, tabs.getVisibility());
        call("setTabBarBadge", "{\"callback\":\"b3\",\"data\":{\"index\":\"x\",\"text\":\"1\"}}");
        String sent = replies();
        assertContains(reply("b1", "null", "{\"success\":true}"), sent);
        assertContains(reply("b3", "{\"code\":4,\"msg\":\"index需要为number类型\"}", "null"), sent);
    }

    @Test
    public void storageKeepsValuesTellsOnStorageAndRejectsBadInput() throws Exception {
        // onStorage, getItem and key take a bare string, not JSON: here it is the callback id for
        // later change events.
        bridge.getClass().getMethod("onStorage", String.class).invoke(bridge, "st");
        bridge.getClass().getMethod("setItem", String.class, String.class).invoke(bridge, "a", "1");
        assertEquals("1", call("getItem", "a"));
        // length() takes no argument, so it is found and invoked directly; the boxed Integer is
        // compared with 1.
        assertEquals(1, bridge.getClass().getMethod("length").invoke(bridge));
        assertEquals("a", call("key", "0"));
        call("setStorage", "{\"callback\":\"s1\",\"data\":{\"key\":\"k\",\"data\":{\"x\":1}}}");
        call("getStorage", "{\"callback\":\"s2\",\"data\":{\"key\":\"k\"}}");
        call("getStorage", "{\"callback\":\"s3\",\"data\":{}}");
        String sent = replies();
        // The earlier setItem is reported to the onStorage callback with its key and new value.
        assertContains(reply("st", "null", "{\"key\":\"a\",\"newValue\":\"1\"}"), sent);
        assertContains(reply("s1", "null", "{\"success\":true}"), sent);
        // The stored object comes back as an object, not as a string.
        assertContains(reply("s2", "null", "{\"data\":{\"x\":1}}"), sent);
        assertContains(reply("s3", "{\"code\":2,\"msg\":\"key为空\"}", "null"), sent);
        // the size of the store's file, in whole kilobytes
        bridge.getClass().getMethod("setItem", String.class, String.class).invoke(bridge, "b", "x".repeat(2048));
        call("getStorageInfo", "{\"callback\":\"s0\",\"data\":{}}");
        assertContains("\"currentSize\":2,", replies());
        // Unparseable JSON gives no callback at all for setStorage.
        call("setStorage", "{bad");
        assertEquals("", replies());
        call("removeStorage", "{bad");
        // For removeStorage, the same input is answered with a toast instead.
        assertEquals("json格式有误", ShadowToast.getTextOfLatestToast());
        bridge.getClass().getMethod("clear").invoke(bridge);
        assertEquals(0, bridge.getClass().getMethod("length").invoke(bridge));
    }

    @Test
    public void fileChooserAnswersThePageEachTime() {
        List<Uri[]> got = new ArrayList<>();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // the camera writes its shot under the cache, which the file provider shares (it forgets an earlier test's folders)
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // got::add is the page's value callback; each answer, including a null one, adds one
        // entry.
        chrome.onShowFileChooser(activity.webView, got::add, null);
        // BottomDialog exposes its list, so a row can be clicked directly.
        ListView items = ((BottomDialog) ShadowDialog.getLatestDialog()).listView;
        // Row 0 starts a camera capture activity for a result.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle(100);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        chrome.onShowFileChooser(activity.webView, got::add, null);
        items = ((BottomDialog) ShadowDialog.getLatestDialog()).listView;
        // Row 1 opens the album picker, whose result is delivered below.
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle(100);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // The returned data URI reaches the page as the single element of its array.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///tmp/a.png")));
        // a later chooser closed by back leaves the page no file
        chrome.onShowFileChooser(activity.webView, got::add, null);
        // Closing this chooser with back answers the page with null.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(100);
        // Only the album answer and the back answer reach got, in that order.
        assertEquals(2, got.size());
        assertEquals(Uri.parse("file:///tmp/a.png"), got.get(0)[0]);
        assertNull(got.get(1));
    }

    @Test
    public void debugPageOpensTheTestFragment() {
        // The debug entry starts a TitleActivity whose extra_class names the fragment to show.
        WeDa.jumpTest(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestUIFragment.class.getName(), intent.getStringExtra("extra_class"));
        // The started intent is replayed as a real activity, to check the fragment it hosts.
        TitleActivity page = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof TestUIFragment);
    }

    @Test
    public void remoteAddressKeepsItsScheme() {
        WeDaConfig config = new WeDaConfig(activity);
        // An http base address gets index.html appended and keeps its scheme.
        config.init("http://127.0.0.1:9/app/back-service/");
        assertEquals("http://127.0.0.1:9/app/back-service/index.html", config.getUrl());
    }
}
