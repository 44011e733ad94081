/*
 * Drives the page's location and map calls through the WebView's JavaScript interface
 * "__weappsNative", invoking each bridge method reflectively with a JSON string and reading the
 * reply as the last script the WebView evaluated. Each reply is a call to __navtiveAsyncCallback
 * with an error JSON or 'null', a data JSON or 'null', and the callback name. GPS fixes are pushed
 * through the shadow LocationManager, and the looper is idled so the app's timers run. A local
 * PoiServer serves the place lists the chooser screens load. Those screens are built as separate
 * activities from the intents the bridge starts, and their results are handed back to the main
 * activity by hand.
 */
package com.tencent.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.base.activity.TitleActivity;
import com.tencent.core.base.WeDaActivity;
import com.tencent.tencentmap.mapsdk.maps.MapView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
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
import org.robolectric.shadows.ShadowWebView;

import poiserver.PoiServer;

/** The page's location and map calls, through the bridge of the app's own start, on a device whose fix the test sets. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    /**
     * Started afresh for every test and stopped in stop(), so no places or state carry over
     * between tests.
     */
    private PoiServer poiServer;
    private ActivityController<WeDaActivity> controller;
    private WeDaActivity activity;
    private ShadowWebView web;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and getUrl() then reports the real one.
        poiServer = new PoiServer(new File("stubs/poiserver/pois.csv"), 0);
        poiServer.start();
        // Set before the activity is built, so the property is already present when the app
        // starts.
        System.setProperty("map.poiServerUrl", poiServer.getUrl());
        // the device grants what the manifest asks for, as the start command's host does
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, read from the package's own PackageInfo
        // rather than from a fixed list.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Without an enabled GPS provider, simulateLocation fixes would not count as GPS fixes for
        // the app.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard").getPath());
        // setup() runs create, start and resume, so the WebView and its bridge exist before the
        // first call.
        controller = Robolectric.buildActivity(WeDaActivity.class).setup();
        activity = controller.get();
        // The shadow gives access to the registered JavaScript interface and to the last evaluated
        // script, which every helper below relies on.
        web = shadowOf(activity.webView);
        // the app's own permission checks a second after its start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void stop() {
        poiServer.stop();
    }

    @Test
    public void getLocationAnswersInWgs84AndGcj02() throws Exception {
        fix(39.9087, 116.3975);
        // The reply must be a success for callback "w"; data() fails the test on any error reply
        // or on a reply to another callback.
        JSONObject wgs = new JSONObject(data(call("getLocation", "{\"callback\":\"w\",\"data\":{\"type\":\"wgs84\"}}"), "w"));
        assertEquals(39.9087, wgs.getDouble("latitude"), 1e-9);
        assertEquals(116.3975, wgs.getDouble("longitude"), 1e-9);
        // the fix's own speed, not the distance between the two replies over 3 s
        assertEquals(1.5, wgs.getDouble("speed"), 1e-6);
        // This second call comes after the 3 s fix() idle, so the reply is still built from the
        // same fix.
        JSONObject gcj = new JSONObject(data(call("getLocation", "{\"callback\":\"g\",\"data\":{\"type\":\"gcj02\"}}"), "g"));
        // Beijing's GCJ-02 shift is about 0.0014 degrees north and 0.0062 east
        assertEquals(39.9101, gcj.getDouble("latitude"), 2e-4);
        assertEquals(116.4037, gcj.getDouble("longitude"), 2e-4);
        assertEquals(1.5, gcj.getDouble("speed"), 1e-6);
    }

    @Test
    public void locationCallsWithoutAFixOrPermissionFail() throws Exception {
        // stopping as the page's first location call still replies
        assertEquals("{\"success\":true}", data(call("stopLocationUpdate", "{\"callback\":\"t\"}"), "t"));
        // With no fix ever given, getLocation answers in the error form, so the test matches a
        // substring instead of calling data(), which accepts only successes.
        assertTrue(call("getLocation", "{\"callback\":\"n\",\"data\":{}}").contains("'{\"code\":-1,\"msg\":\"GPS, Wi-Fi 或基站错误引起的定位失败\"}','null','n'"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // no success before the permission is settled
        assertFalse(call("startLocationUpdate", "{\"callback\":\"d\"}").endsWith("'d')"));
        // Drains every intent started for a result and keeps the last one, which is the permission
        // request the denied permission caused.
        ShadowActivity.IntentForResult request = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            request = next;
        }
        String[] requested = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The permission the app asks for first must be the fine location one.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, requested[0]);
        // The results use the PackageManager constants: -1 is PERMISSION_DENIED for the first name
        // and 0 is PERMISSION_GRANTED for the second.
        Intent refused = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", requested)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, 0});
        // "@android:requestPermissions:" is the key under which Activity routes a permission
        // request's result to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, refused);
        idle();
        // the app explains why it asks: the user cancels
        ShadowDialog.getLatestDialog().findViewById(com.tencent.base.R.id.negativeBtn).performClick();
        idle();
        // Only after the explanation dialog is cancelled does the pending start call get its
        // code-2 failure.
        assertEquals("javascript:__navtiveAsyncCallback('{\"code\":2,\"msg\":\"定位权限被拒\"}','null','d')", web.getLastEvaluatedJavascript());
        // nothing runs, so there is nothing to listen to
        assertTrue(call("onLocationChange", "{\"callback\":\"on\"}").contains("\"code\":6"));
    }

    @Test
    public void locationUpdatesReachTheListenerUntilOffAndStop() throws Exception {
        fix(39.9087, 116.3975);
        // Updates must be started before a listener registered with onLocationChange gets fixes.
        assertEquals("{\"success\":true}", data(call("startLocationUpdate", "{\"callback\":\"s\"}"), "s"));
        // From here on, each new fix is answered to callback "on", not to the caller of
        // onLocationChange.
        call("onLocationChange", "{\"callback\":\"on\"}");
        // Each fix moves north by 0.001 degrees, so every reply can be told apart from the one
        // before.
        fix(39.9097, 116.3975);
        JSONObject second = new JSONObject(data(web.getLastEvaluatedJavascript(), "on"));
        assertEquals(39.9097, second.getDouble("latitude"), 1e-9);
        fix(39.9107, 116.3975);
        JSONObject third = new JSONObject(data(web.getLastEvaluatedJavascript(), "on"));
        assertEquals(39.9107, third.getDouble("latitude"), 1e-9);
        // foreground updates pause while the page is in the background
        controller.pause().stop();
        idle();
        String before = web.getLastEvaluatedJavascript();
        fix(39.9117, 116.3975);
        // An unchanged last script means no reply was evaluated for the background fix.
        assertEquals(before, web.getLastEvaluatedJavascript());
        // Coming back to the foreground resumes the updates without a new start call.
        controller.restart().resume();
        fix(39.9127, 116.3975);
        assertEquals(39.9127, new JSONObject(data(web.getLastEvaluatedJavascript(), "on")).getDouble("latitude"), 1e-9);
        // offLocationChange removes the listener, but updates keep running until
        // stopLocationUpdate.
        call("offLocationChange", "{\"callback\":\"off\"}");
        before = web.getLastEvaluatedJavascript();
        fix(39.92, 116.3975);
        assertEquals(before, web.getLastEvaluatedJavascript());
        assertEquals("{\"success\":true}", data(call("stopLocationUpdate", "{\"callback\":\"t\"}"), "t"));
        // After the stop, the listener call fails again with code 6, as before any start.
        assertTrue(call("onLocationChange", "{\"callback\":\"on2\"}").contains("\"code\":6"));

        // The background variant keeps delivering fixes after pause().stop(), unlike the
        // foreground one above.
        assertEquals("{\"success\":true}", data(call("startLocationUpdateBackground", "{\"callback\":\"b\"}"), "b"));
        call("onLocationChange", "{\"callback\":\"bg\"}");
        controller.pause().stop();
        fix(39.93, 116.3975);
        assertEquals(39.93, new JSONObject(data(web.getLastEvaluatedJavascript(), "bg")).getDouble("latitude"), 1e-9);
    }

    @Test
    public void openLocationShowsThePointWithItsNameAndAddress() throws Exception {
        // no device fix: the page's point shows at once
        assertEquals("{\"success\":true}", data(call("openLocation",
                "{\"callback\":\"o\",\"data\":{\"latitude\":\"39.9163\",\"longitude\":\"116.3972\",\"scale\":\"16.5\",\"name\":\"故宫博物院\",\"address\":\"景山前街4号\"}}"), "o"));
        // open() asserts that openLocation started a screen and builds it from that intent.
        TitleActivity screen = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("故宫博物院", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("景山前街4号", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        MapView map = screen.findViewById(R.id.mapview);
        assertEquals(39.9163, map.getMap().getCameraPosition().target.latitude, 1e-9);
        // The scale 16.5 shows as a zoom of exactly 16, with a zero tolerance.
        assertEquals(16, map.getMap().getCameraPosition().zoom, 0);
        // The first marker is the page's point.
        assertEquals(39.9163, map.getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void chooseLocationSearchesAndRepliesThePick() throws Exception {
        fix(39.9087, 116.3975);
        call("chooseLocation", "{\"callback\":\"c\",\"data\":{}}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        TitleActivity screen = open(started);
        ListView list = screen.findViewById(R.id.list_view);
        // The list fills from the POI server off the main thread, so the test polls until more
        // than one row is there.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // the places within 1 km, nearest first
        assertEquals("天安门", name(list, 0));
        // This pick comes before the search, and the search's results must replace it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The field is tapped first, the way a user opens the search before typing.
        screen.findViewById(R.id.et_search).performClick();
        EditText search = screen.findViewById(R.id.et_search);
        search.setText("公园");
        // The search runs on the keyboard's search action, not on each change to the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "景山公园".equals(name(list, 0)));
        assertEquals("北海公园", name(list, 1));
        // the map centres on the row marked, the first; the pick before the search is gone
        MapView map = screen.findViewById(R.id.mapview);
        assertEquals(39.92564, map.getMap().getCameraPosition().target.latitude, 1e-9);
        // send() taps the send button and passes the chooser's result back, so the reply is for
        // "c".
        JSONObject pick = new JSONObject(data(send(screen, started, R.id.tv_send), "c"));
        assertEquals("景山公园", pick.getString("name"));
        // Cancel and the back key both reply the cancel in the calls' error form
        call("chooseLocation", "{\"callback\":\"x\",\"data\":{}}");
        started = shadowOf(activity).getNextStartedActivity();
        // The cancel button gives the same error-form reply, code 1, as a cancelled result.
        assertEquals("javascript:__navtiveAsyncCallback('{\"code\":1,\"msg\":\"用户取消\"}','null','x')", send(open(started), started, R.id.tv_cancel));
        call("chooseLocation", "{\"callback\":\"b\",\"data\":{}}");
        // A RESULT_CANCELED result with no intent is what the back key leaves.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("javascript:__navtiveAsyncCallback('{\"code\":1,\"msg\":\"用户取消\"}','null','b')", web.getLastEvaluatedJavascript());
    }

    @Test
    public void choosePoiListsThePagePointWithoutAFixAndRepliesThePick() throws Exception {
        // The page's own point is given and no fix is set, so the list centres on that point.
        call("choosePoi", "{\"callback\":\"p\",\"data\":{\"latitude\":\"39.9163\",\"longitude\":\"116.3972\"}}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        TitleActivity screen = open(started);
        ListView list = screen.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The first row is the place at the page's point.
        assertEquals("故宫博物院", name(list, 0));
        // The second row's name is read from the list and not fixed, since only the first row is
        // pinned.
        String second = name(list, 1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(second, new JSONObject(data(send(screen, started, R.id.tv_send), "p")).getString("name"));
    }

    @Test
    public void mapContextShowsInThePageFrameAndRunsItsOperations() throws Exception {
        // The state is stored by mapId before any map exists, and createMapContext for the same id
        // shows it.
        call("setMapContextState", "{\"mapId\":\"m\",\"latitude\":\"39.9087\",\"longitude\":\"116.3975\",\"scale\":\"14\",\"rotate\":\"30\",\"skew\":\"10\"}");
        // The frame's edges give the view's size: 300 - 20 = 280 wide and 400 - 100 = 300 high.
        call("createMapContext", "{\"callback\":\"c\",\"data\":{\"mapId\":\"m\",\"left\":\"20\",\"right\":\"300\",\"top\":\"100\",\"bottom\":\"400\"}}");
        // Each created map is added as the last child of the WebView's parent, over the page.
        MapView map = (MapView) ((android.view.ViewGroup) activity.webView.getParent()).getChildAt(((android.view.ViewGroup) activity.webView.getParent()).getChildCount() - 1);
        assertEquals(20, map.getLeft());
        assertEquals(280, map.getWidth());
        assertEquals(300, map.getHeight());
        // a second map, south and west, with fractional frame edges
        call("setMapContextState", "{\"mapId\":\"s\",\"latitude\":\"-33.8688\",\"longitude\":\"-70.6693\",\"scale\":\"12\"}");
        // Both edges are made whole by the same rule, so 0.5 to 100.5 still gives a width of 100.
        call("createMapContext", "{\"callback\":\"c\",\"data\":{\"mapId\":\"s\",\"left\":\"0.5\",\"right\":\"100.5\",\"top\":\"400\",\"bottom\":\"500\"}}");
        MapView south = (MapView) ((android.view.ViewGroup) activity.webView.getParent()).getChildAt(((android.view.ViewGroup) activity.webView.getParent()).getChildCount() - 1);
        assertEquals(100, south.getWidth());
        assertEquals(-70.6693, south.getMap().getCameraPosition().target.longitude, 1e-9);
        assertEquals(12, south.getMap().getCameraPosition().zoom, 0);
        // The first %s is the operation; the second holds any extra fields with their leading
        // comma, or is empty.
        String op = "{\"callback\":\"o\",\"data\":{\"mapId\":\"m\",\"operationType\":\"%s\"%s}}";
        // The reply puts longitude before latitude.
        assertEquals("{\"longitude\":116.3975,\"latitude\":39.9087}", data(call("operateMapContext", String.format(op, "getCenterLocation", "")), "o"));
        // a state given to a map already shown moves it
        call("setMapContextState", "{\"mapId\":\"m\",\"latitude\":\"39.91\",\"longitude\":\"116.40\",\"scale\":\"14\",\"rotate\":\"30\",\"skew\":\"10\"}");
        // The map id "m" moves, though another map was framed after it.
        assertEquals(116.40, map.getMap().getCameraPosition().target.longitude, 1e-9);
        // an empty longitude keeps the map's
        data(call("operateMapContext", String.format(op, "moveToLocation", ",\"latitude\":\"39.92\",\"longitude\":\"\"")), "o");
        assertEquals(39.92, map.getMap().getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.40, map.getMap().getCameraPosition().target.longitude, 1e-9);
        // The rotate and skew set at 216 are answered as doubles.
        assertEquals("{\"rotate\":30.0}", data(call("operateMapContext", String.format(op, "getRotate", "")), "o"));
        assertEquals("{\"skew\":10.0}", data(call("operateMapContext", String.format(op, "getSkew", "")), "o"));
        // The two points span 0.03 degrees each way, and padding [10] is passed as a one-element
        // list.
        data(call("operateMapContext", String.format(op, "includePoints", ",\"points\":[{\"latitude\":\"39.90\",\"longitude\":\"116.39\"},{\"latitude\":\"39.93\",\"longitude\":\"116.42\"}],\"padding\":[10]")), "o");
        // the region of this map, not of the one framed last
        String script = call("operateMapContext", String.format(op, "getRegion", ""));
        // the pretty-printed reply's line breaks are escaped in the script's string
        assertFalse(script, script.contains("\n"));
        // Turns the escaped "\n" back into real line breaks so the pretty-printed JSON parses.
        JSONObject region = new JSONObject(data(script, "o").replace("\\n", "\n"));
        // The region must at least cover both included points; its exact bounds depend on the
        // padding and the view's size.
        assertTrue(region.toString(), region.getJSONObject("southwest").getDouble("latitude") <= 39.90 && region.getJSONObject("northeast").getDouble("longitude") >= 116.42);
        // The translated marker is added after the existing ones, so its index is the count taken
        // here.
        int markers = map.getMap().getMarkers().size();
        data(call("operateMapContext", String.format(op, "translateMarker", ",\"markerId\":\"k\",\"rotate\":\"45\",\"destination\":{\"latitude\":\"39.91\",\"longitude\":\"116.40\"}")), "o");
        assertEquals(39.91, map.getMap().getMarkers().get(markers).getPosition().latitude, 1e-9);
        // An offset with one element fails with code 5.
        assertTrue(call("operateMapContext", String.format(op, "setCenterOffset", ",\"offset\":[1]")).contains("\"code\":5"));
        data(call("operateMapContext", String.format(op, "setCenterOffset", ",\"offset\":[0.5,0.25]")), "o");
        // The offset [0.5, 0.25] puts the centre a quarter of the way down the 300 px view: 0.25 *
        // 300 = 75.
        assertEquals(75, map.getMap().getProjection().toScreenLocation(map.getMap().getCameraPosition().target).y);
        // moveAlong answers code 8.
        assertTrue(call("operateMapContext", String.format(op, "moveAlong", "")).contains("\"code\":8"));
    }

    /** A map framed again, given a new state, or a marker translated again keeps one marker each, moved. */
    @Test
    public void mapContextMovesItsMarkersInsteadOfAddingMore() throws Exception {
        // Framing twice and changing the state must leave one centre marker moved to 39.91. Two
        // translations of "k" must leave one "k" marker at 39.93, for 2 markers in all.
        call("setMapContextState", "{\"mapId\":\"t\",\"latitude\":\"39.9087\",\"longitude\":\"116.3975\"}");
        String frame = "{\"callback\":\"c\",\"data\":{\"mapId\":\"t\",\"left\":\"0\",\"right\":\"300\",\"top\":\"0\",\"bottom\":\"300\"}}";
        call("createMapContext", frame);
        call("createMapContext", frame);
        call("setMapContextState", "{\"mapId\":\"t\",\"latitude\":\"39.91\",\"longitude\":\"116.40\"}");
        String op = "{\"callback\":\"o\",\"data\":{\"mapId\":\"t\",\"operationType\":\"translateMarker\",\"markerId\":\"k\",\"rotate\":\"0\","
                + "\"destination\":{\"latitude\":\"%s\",\"longitude\":\"116.40\"}}}";
        data(call("operateMapContext", String.format(op, "39.92")), "o");
        data(call("operateMapContext", String.format(op, "39.93")), "o");
        MapView map = (MapView) ((android.view.ViewGroup) activity.webView.getParent()).getChildAt(((android.view.ViewGroup) activity.webView.getParent()).getChildCount() - 1);
        assertEquals(2, map.getMap().getMarkers().size());
        assertEquals(39.91, map.getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(39.93, map.getMap().getMarkers().get(1).getPosition().latitude, 1e-9);
    }

    /**
     * Idles after setup so the screen's first posted work, such as the list load request, starts
     * before the test uses it.
     */
    private TitleActivity open(Intent intent) throws InterruptedException {
        assertNotNull(intent);
        TitleActivity screen = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Taps the chooser's button, hands its result to the page and answers the page's reply. */
    private String send(TitleActivity screen, Intent started, int button) throws InterruptedException {
        screen.findViewById(button).performClick();
        idle();
        // Screens built by Robolectric are not linked to the main activity, so the result is
        // handed over by hand with the intent it was started from.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return web.getLastEvaluatedJavascript();
    }

    /**
     * Returns null instead of throwing while the list is empty or short, so waitFor lambdas can
     * poll it.
     */
    private static String name(ListView list, int position) {
        if (list.getAdapter() == null || list.getAdapter().getCount() <= position) {
            return null;
        }
        return ((com.tencent.map.bean.MapLocationBean) list.getAdapter().getItem(position)).name;
    }

    /** The device's GPS reports a fix now, and the app's 3 s update interval passes. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The accuracy of 10 and the speed of 1.5 are fixed, so getLocation's speed assertions
        // expect 1.5.
        location.setAccuracy(10);
        location.setSpeed(1.5f);
        // The time is the current wall clock, which keeps each fix newer than the one before.
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        // Idles 3 s of looper time so the app's 3 s update interval passes and the fix is
        // answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private String call(String name, String json) throws Exception {
        Object bridge = web.getJavascriptInterface("__weappsNative");
        // The bridge method is invoked on the test thread, and idle() then runs whatever it posted
        // to the main looper.
        bridge.getClass().getMethod(name, String.class).invoke(bridge, json);
        idle();
        return web.getLastEvaluatedJavascript();
    }

    /** The data of a successful reply to the callback. */
    private static String data(String script, String callback) {
        // A success reply has 'null' in the error slot, then the data.
        String prefix = "javascript:__navtiveAsyncCallback('null','";
        assertTrue(script, script != null && script.startsWith(prefix) && script.endsWith("','" + callback + "')"));
        // Strips the prefix and the trailing "','" + callback + "')", which is the callback's
        // length plus 5. For callback "o" that is 6 characters.
        return script.substring(prefix.length(), script.length() - callback.length() - 5);
    }

    /**
     * Five rounds of 100 ms looper time and 20 ms real sleeps let background threads post back and
     * their posts run. That is 500 ms of looper time in all.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Tries up to 100 times, about 5 s of real time and 10 s of looper time, then fails if the
     * condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
