/*
 * Tests the web offline module against the OfflineDesk of one SharkServer that every test in the
 * class shares. setUp clears the cached channel and the state store, then calls the private
 * initWebOffline through reflection with the desk's public key, and builds an OfflineManager.
 * Tests publish package folders on the desk and run checks through check, whose Result collects
 * the callback's code, findings and downloads. They then read files, versions and web responses
 * back through the manager. Published packages stay on the shared desk, so each test uses its own
 * bids.
 */
package app.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.tencent.core.base.WeDaActivity;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.tmf.TMF;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.callback.IOfflineUpdateCallback;
import com.tencent.tmf.weboffline.api.entitiy.DownloadInfo;
import com.tencent.tmf.weboffline.api.entitiy.OfflinePkg;
import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateSetting;
import com.tencent.tmf.TmfBackend;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.tmf.config.SharkProvider;
import sharkserver.OfflineDesk;
import sharkserver.SharkServer;

/**
 * The web offline module as the app starts it (TMF.init) against the stand-in backend's offline
 * desk: checks (5001/5015), downloads and patches, the web view, WeDaConfig, local management and
 * pushes (15016), and the packages it must refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackagesTest {
    /**
     * Static, so the server starts once on the first setUp and serves every later test in the
     * class.
     */
    static SharkServer server;
    static OfflineDesk desk;
    Application app;
    OfflineManager manager;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new SharkServer(Files.createTempDirectory("offline").toFile(), 0, 0);
            server.start();
            desk = (OfflineDesk) server.desk(5001);
        }
        TmfBackend.pointAt(server);
        Field shark = SharkProvider.class.getDeclaredField("shark");
        shark.setAccessible(true);
        // The cached channel is cleared so each test builds a new one against the server.
        shark.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // the app's start (TMF.init) ran before this; its web offline part again, on this backend
        // and with this test's storage
        Field store = OfflineStateStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        // The store singleton is dropped so initWebOffline creates it again on this test's
        // storage.
        store.set(null, null);
        Shark.setAppContext(app);
        Method init = TMF.class.getDeclaredMethod("initWebOffline", Context.class, String.class);
        init.setAccessible(true);
        // The desk's public key is passed in so packages the desk signs are verified, and tampered
        // ones fail.
        init.invoke(null, app, desk.getPublicKeyBase64());
        manager = new OfflineManager(app);
    }

    /** A package folder with one page titled title, at host/index.html. */
    static File folder(String title) throws Exception {
        // Writes "<title>title</title>" to h.example/index.html in a new temporary folder, the
        // path that page reads back.
        File dir = Files.createTempDirectory("pkg").toFile();
        new File(dir, "h.example").mkdirs();
        Files.write(new File(dir, "h.example/index.html").toPath(), ("<title>" + title + "</title>").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    static <T> T await(Callable<T> poll) throws Exception {
        // Up to 300 rounds, each idling the main looper 100 ms and then sleeping 30 ms. A value
        // counts as a result unless it is null or Boolean.FALSE, so both conditions and delivered
        // values work.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = poll.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("no result in time");
    }

    /** What one check reported: its code, what it found, and each download's end. */
    static class Result implements IOfflineUpdateCallback {
        /**
         * Both fields are volatile because the callback thread sets them while the test thread
         * polls. found is written before code, so once code is seen, found is set.
         */
        volatile Integer code;
        volatile List<UpdateEntity> found;
        final List<DownloadInfo> downloads = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void update(int code, List<UpdateEntity> found) {
            this.found = found;
            this.code = code;
        }

        @Override
        public void downloadProgress(ProgressEntity progress) {
        }

        @Override
        public void downloadFinish(DownloadInfo info) {
            downloads.add(info);
        }

        Result done() throws Exception {
            // Code 10 also waits for one finished download per found entity; for example, two
            // found need two downloadFinish calls. Any other code ends the wait at once.
            await(() -> code != null && (code != 10 || downloads.size() == found.size()));
            return this;
        }
    }

    Result check(String... bids) throws Exception {
        UpdateSetting setting = new UpdateSetting();
        // Ignoring the frequency limit lets one test check the same bid several times.
        setting.ignoreFreqLimit = true;
        Result result = new Result();
        // A single bid and a list of bids go through different checkLatestUpdate overloads.
        if (bids.length == 1) {
            manager.checkLatestUpdate(bids[0], setting, result);
        } else {
            manager.checkLatestUpdate(Arrays.asList(bids), setting, result);
        }
        return result.done();
    }

    String page(String bid) throws Exception {
        return new String(Files.readAllBytes(new File(manager.getOfflinePath(app, bid), "h.example/index.html").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startReleasesThePresetPackages() throws Exception {
        // The preset package "demo" is released from assets at start, reaches version "1", and has
        // its page under weapp.offline.example.
        await(() -> OfflineManager.getBizVersion(app, "demo").equals("1"));
        assertTrue(new File(manager.getOfflinePath(app, "demo"), "weapp.offline.example/index.html").exists());
    }

    @Test
    public void checksOneSeveralAndAllBidsAndDownloadsWhatTheyFind() throws Exception {
        desk.publish("one", 1, folder("One"), 0);
        desk.publish("two", 1, folder("Two"), 0);
        Result one = check("one");
        // Code 10 means the check found the package and the wait covered its download, which ended
        // with code 0.
        assertEquals(10, (int) one.code);
        assertEquals(0, one.downloads.get(0).code);
        assertEquals("<title>One</title>", page("one"));

        // several: "one" is current, "two" is new, "none" the backend lacks
        Result several = check("one", "two", "none");
        // Only "two" is reported, because "one" is already current and "none" is absent.
        assertEquals(1, several.found.size());
        assertEquals("two", several.found.get(0).bid);
        assertEquals("1", OfflineManager.getBizVersion(app, "two"));

        desk.publish("three", 1, folder("Three"), 0);
        Result all = new Result();
        UpdateSetting setting = new UpdateSetting();
        // checkAllUpdate runs with a default setting and picks up "three" without naming it.
        manager.checkAllUpdate(setting, all);
        all.done();
        assertEquals("1", OfflineManager.getBizVersion(app, "three"));

        // a given version (5015), older than the local one: held back by the check interval
        // unless told to ignore it
        desk.publish("one", 2, folder("One v2"), 0);
        check("one");
        Result throttled = new Result();
        manager.checkCustomUpdate(new OfflinePkg("one", 1), setting, throttled);
        // Without ignoring the frequency limit, the custom check ends with code 5 and nothing
        // changes.
        assertEquals(5, (int) throttled.done().code);
        setting.ignoreFreqLimit = true;
        Result custom = new Result();
        manager.checkCustomUpdate(new OfflinePkg("one", 1), setting, custom);
        custom.done();
        // With the limit ignored, the custom check brings back version 1 even though the local
        // copy was newer.
        assertEquals("1", OfflineManager.getBizVersion(app, "one"));

        Result noBid = new Result();
        manager.checkUpdateByUrl("http://h.example/index.html", setting, noBid);
        // The URL has no _bid parameter, and the check ends with code 15.
        assertEquals(15, (int) noBid.done().code);
    }

    @Test
    public void appliesAPatchToTheLocalPackage() throws Exception {
        desk.publish("patched", 1, folder("Before"), 0);
        check("patched");
        desk.publish("patched", 2, folder("After"), 0);
        // the full package is spoilt, so only the patch can bring version 2
        desk.tamper("patched", 2, "h.example/index.html");
        Result result = check("patched");
        // isPatch shows that version 2 arrived as a patch applied to the local version 1.
        assertTrue(result.found.get(0).isPatch);
        assertEquals(0, result.downloads.get(0).code);
        assertEquals("<title>After</title>", page("patched"));
    }

    @Test
    public void theAppsWebViewIsServedFromThePackageAndWeDaConfigLoadsMain() throws Exception {
        desk.publish("web", 1, folder("Web page"), 0);
        check("web");
        ActivityController<WeDaActivity> first = Robolectric.buildActivity(WeDaActivity.class).setup();
        WeDaActivity activity = first.get();
        // The _bid parameter selects the package, and the path after the host selects the file
        // inside it.
        WebResourceResponse response = activity.webView.getAppWebViewClient().shouldInterceptRequest(activity.webView, "http://h.example/index.html?_bid=web");
        assertEquals("text/html", response.getMimeType());
        assertEquals("<title>Web page</title>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        // A page the package lacks gives null, so the request is not answered from the package.
        assertNull(activity.webView.getAppWebViewClient().shouldInterceptRequest(activity.webView, "http://h.example/other.html?_bid=web"));

        File main = Files.createTempDirectory("main").toFile();
        new File(main, "preview/back-service").mkdirs();
        Files.write(new File(main, "preview/back-service/index.html").toPath(), "<title>Main</title>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(main, "preview/mp.config.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        desk.publish("main", 1, main, 0);
        check("main");
        ActivityController<WeDaActivity> next = Robolectric.buildActivity(WeDaActivity.class).setup();
        // A published "main" package with preview/back-service/index.html makes a new WeDaActivity
        // load that file from the package's offline path.
        assertEquals("file://" + manager.getOfflinePath(app, "main") + "/preview/back-service/index.html", shadowOf(next.get().webView).getLastLoadedUrl());
        // their web views leave the app's listeners
        first.pause().stop().destroy();
        next.pause().stop().destroy();
    }

    @Test
    public void managesTheLocalPackages() throws Exception {
        desk.publish("kept", 1, folder("Kept"), 0);
        desk.publish("gone", 3, folder("Gone"), 0);
        check("kept", "gone");
        AtomicReference<Object> value = new AtomicReference<>();
        // Each call answers through value::set. value is reset to null before every call, so the
        // wait sees only the new answer.
        OfflineManager.getLocalOfflineVersions(app, value::set);
        String versions = (String) await(value::get);
        // The versions string lists each package as bid_version.
        assertTrue(versions, versions.contains("kept_1") && versions.contains("gone_3"));
        value.set(null);
        OfflineManager.getBizConfig(app, "gone", value::set);
        assertEquals("{\"version\":3,\"expired\":0}", await(value::get).toString());
        value.set(null);
        OfflineManager.getBizUpdateTime(app, "gone", value::set);
        assertTrue((Long) await(value::get) > 0);

        value.set(null);
        OfflineManager.deleteBiz(app, "gone", value::set);
        // A successful delete answers 0, and the version then reads "0".
        assertEquals(0, await(value::get));
        assertEquals("0", OfflineManager.getBizVersion(app, "gone"));
        value.set(null);
        OfflineManager.deleteAllOfflineData(app, value::set);
        assertEquals(0, await(value::get));
        assertEquals("0", OfflineManager.getBizVersion(app, "kept"));

        value.set(null);
        OfflineManager.releaseBizFromAssets(app, "demo", value::set);
        assertEquals(0, await(value::get));
        assertEquals("1", OfflineManager.getBizVersion(app, "demo"));
        value.set(null);
        OfflineManager.releaseBizFromAssets(app, "none", value::set);
        // A bid that is not among the assets answers -1.
        assertEquals(-1, await(value::get));
    }

    @Test
    public void downloadsAPushedPackage() throws Exception {
        desk.publish("pushed", 1, folder("Pushed v1"), 0);
        check("pushed");
        desk.publish("pushed", 2, folder("Pushed v2"), 0);
        await(() -> {
            try {
                // push throws until the client's TCP session is open, and the null return makes
                // the wait try again.
                return desk.push("pushed");
            } catch (java.io.IOException e) {
                return null; // no TCP session yet
            }
        });
        // The pushed notice alone makes the client download version 2, with no check from the
        // test.
        await(() -> OfflineManager.getBizVersion(app, "pushed").equals("2"));
        assertEquals("<title>Pushed v2</title>", page("pushed"));
    }

    @Test
    public void refusesABadSignatureABadMd5AndAnExpiredPackage() throws Exception {
        desk.publish("signed", 1, folder("Signed"), 0);
        desk.tamper("signed", 1, "signature");
        assertEquals(OfflineManager.DOWNLOAD_CODE_ERROR_S_FAIL, check("signed").downloads.get(0).code);
        // A bad signature gives DOWNLOAD_CODE_ERROR_S_FAIL, and no folder is created for the bid.
        assertFalse(new File(manager.getOfflinePath(app, "signed")).exists());

        desk.publish("summed", 1, folder("Summed"), 0);
        desk.tamper("summed", 1, "h.example/index.html");
        // A changed file gives the same error code, and the version stays "0".
        assertEquals(OfflineManager.DOWNLOAD_CODE_ERROR_S_FAIL, check("summed").downloads.get(0).code);
        assertEquals("0", OfflineManager.getBizVersion(app, "summed"));

        desk.publish("dated", 1, folder("Dated"), 0);
        check("dated");
        desk.publish("dated", 2, folder("Dated v2"), 1000);
        // Version 2 is published with 1000 as its last argument, and the check ends with code 8.
        // The local version 1 is also removed: its version reads "0" and its page is no longer
        // served.
        assertEquals(8, (int) check("dated").code);
        assertEquals("0", OfflineManager.getBizVersion(app, "dated"));
        assertNull(manager.shouldInterceptRequest("http://h.example/index.html?_bid=dated"));
    }
}
