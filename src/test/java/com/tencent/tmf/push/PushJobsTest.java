/*
 * Runs push end to end against a SharkServer backend. Each test calls start, which clears the
 * static singletons the push code keeps, starts a new server, and runs PushCenter.init with a
 * listener that appends every callback to told. PushDesk then delivers pushes over conch (protocol
 * 1) or shark (protocol 2). await polls until the backend's records and the NotificationManager
 * reach the expected state. Tests fire a notification's content or delete intent to drive the tap
 * and dismiss reports. The backend logs reports as "phase=N id=...", and recorded matches them by
 * prefix: phase 2 after showing, 3 after a tap, 4 after a dismissal.
 */
package com.tencent.tmf.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.tencent.core.activity.H5Activity;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.ITMFPushService;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.LegacyJumper;
import com.tencent.tmf.push.impl.NotificationHelper;
import com.tencent.tmf.push.impl.PushTokenStore;
import com.tencent.tmf.push.impl.TipsReporter;
import com.tencent.tmf.push.impl.channel.shark.SharkPush;
import com.tencent.tmf.push.impl.manu.HWTransferActivity;
import com.tencent.tmf.push.impl.manu.VPushMessageReceiver;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.TmfBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.conch.ConchServiceImpl;
import app.tmf.config.SharkProvider;
import app.tmf.push.PushOpenUrlImpl;
import sharkserver.ConchDesk;
import sharkserver.PushDesk;
import sharkserver.SharkServer;

/**
 * Push from PushCenter.init (as TMF.init calls it) against the stand-in backend: TMF pushes over conch and shark
 * shown, tapped and dismissed with their phase reports, a vendor click, the vendor token; a fresh backend each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushJobsTest {
    /**
     * Set in start, because each test gets the application Robolectric built for it.
     */
    private Application app;
    /**
     * A new server for every test, so pushes, reports and sessions never carry over from the test
     * before.
     */
    private SharkServer server;
    private PushDesk desk;
    /**
     * A CopyOnWriteArrayList lets push callbacks append while await's failure message and the
     * assertions iterate the list, possibly on another thread, without a
     * ConcurrentModificationException.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();

    /**
     * Order matters here. The server must be up and TmfBackend pointed at it before
     * SharkProvider.getShark builds a shark. The static resets come first because statics survive
     * between tests run in the same Robolectric sandbox.
     */
    private void start(int protocol) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh temporary directory keeps the server's stored state separate per test.
        server = new SharkServer(Files.createTempDirectory("push").toFile(), 0, 0);
        server.start();
        desk = PushDesk.of(server);
        TmfBackend.pointAt(server);
        // Clears the cached shark, the registration flag, the notification helper and the token
        // store, so init builds them again against this test's server and application.
        ReflectionHelpers.setStaticField(SharkProvider.class, "shark", null);
        ReflectionHelpers.setStaticField(SharkPush.class, "registered", false);
        ReflectionHelpers.setStaticField(NotificationHelper.Holder.class, "instance", null);
        ReflectionHelpers.setStaticField(PushTokenStore.class, "instance", null);
        ConchServiceImpl.instance = null;
        // The shark needs the application context before getShark creates it.
        Shark.setAppContext(app);
        IShark shark = SharkProvider.getShark();
        ProfileManager.init(app, shark);
        // Set before init, so the protocol the test asks for is in place when init runs.
        PushCenter.setProtocalType(protocol);
        // Each callback is recorded as a short tagged string. For example, push("sale") carries
        // the extra map {k=sale}, which the app is told as "arrived {\"k\":\"sale\"}", and the
        // tests look for that exact text.
        PushCenter.init(app, shark, new ITMFPushService() {
            public void onRegisterResult(int code, String msg) { told.add("register " + code); }
            public void onNotificationMsgArrived(String extra) { told.add("arrived " + extra); }
            public void onNotificationMsgClicked(String extra) { told.add("clicked " + extra); }
            public void onReceivePushMsg(String msg) { told.add("message " + msg); }
        });
        PushCenter.setOpenUrlImpl(new PushOpenUrlImpl());
        // Replaces whatever helper init left in the holder with a newly constructed one. The
        // constructor is reached by reflection.
        ReflectionHelpers.setStaticField(NotificationHelper.Holder.class, "instance",
                ReflectionHelpers.callConstructor(NotificationHelper.class));
        // the pull of TMF pushes (conch) or a first request (shark) opens the session that pushes come on
        if (protocol == 1) {
            // Under conch, init pulls TMF pushes by itself, so the test only waits for that pull
            // with no tasks. Under shark, the test sends a conch pull itself so that a first
            // request opens the session.
            await(() -> ConchDesk.of(server).records.contains("pull cmdId=6238 tasks=0"));
        } else {
            ConchService.with(ConchConfig.builder(app).setIShark(shark).build()).pullConch();
            await(() -> ConchDesk.of(server).records.contains("pull cmdId=0 tasks=0"));
        }
    }

    /**
     * Checks once, then runs up to 200 rounds. Each round advances the main looper by 100 ms of
     * virtual time and sleeps 50 ms of real time so background threads can progress. The worst
     * case is about 10 s real and 20 s virtual. On failure, the message shows both the backend's
     * records and what the app was told.
     */
    private void await(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 200 && !ok; i++, ok = done.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out; the backend has " + desk.records + ", the app was told " + told, ok);
    }

    /**
     * Callers end the id with a space, as in "phase=2 id=7 ", so that id 7 does not also match a
     * report for id 70.
     */
    private boolean recorded(String start) {
        return desk.records.stream().anyMatch(r -> r.startsWith(start));
    }

    /**
     * Reads the notifications currently posted through Robolectric's NotificationManager. A tapped
     * auto-cancelled or dismissed notification drops out of this array.
     */
    private StatusBarNotification[] shown() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /**
     * Builds a push with jump type 2 and a URL. The tap tests expect this combination to open
     * H5Activity with the URL as extra_url. The extra map {k=title} is what the listener later
     * sees as JSON.
     */
    private PushDesk.Push push(String title) {
        PushDesk.Push push = new PushDesk.Push();
        push.title = title;
        push.content = title + " text";
        push.jumpType = 2;
        push.url = "https://example.invalid/" + title;
        push.extra = java.util.Collections.singletonMap("k", title);
        return push;
    }

    @Test
    public void initPullsTmfPushesAndKeepsTheVendorToken() throws Exception {
        start(1);
        // The vendor receiver's registration id must land in the TMFPushConfig preferences under
        // push_token.
        new VPushMessageReceiver().onReceiveRegId(app, "reg-1");
        assertEquals("reg-1", app.getSharedPreferences("TMFPushConfig", Context.MODE_PRIVATE).getString("push_token", ""));
    }

    @Test
    public void conchPushShownReportedThenTappedAndDismissed() throws Exception {
        start(1);
        // pushConch returns the task id that the phase reports carry.
        long taskId = desk.pushConch(push("sale"));
        // Waits for both the shown report and the posted notification, because either may come
        // first.
        await(() -> recorded("phase=2 id=" + taskId + " ") && shown().length == 1);
        Notification n = shown()[0].getNotification();
        assertEquals("sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("sale text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(told.contains("arrived {\"k\":\"sale\"}"));
        // Sending the content intent acts as a tap. Afterwards the click report, the clicked
        // callback, the H5Activity start and the removal of the notification are all expected.
        n.contentIntent.send();
        await(() -> recorded("phase=3 id=" + taskId + " "));
        assertTrue(told.contains("clicked {\"k\":\"sale\"}"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.invalid/sale", opened.getStringExtra("extra_url"));
        assertEquals(0, shown().length);

        // A second push exercises the delete intent, which a swipe-away sends, and that must
        // produce a phase 4 report for its own id.
        long second = desk.pushConch(push("later"));
        await(() -> shown().length == 1);
        shown()[0].getNotification().deleteIntent.send();
        await(() -> recorded("phase=4 id=" + second + " "));
    }

    @Test
    public void sharkPushRefusesAnExpiredMessageAndShowsAValidOne() throws Exception {
        start(2);
        PushDesk.Push expired = push("old");
        expired.id = "expired";
        // expiredTime is in seconds, so this message expired 60 s before delivery and must be
        // dropped without a shown report.
        expired.expiredTime = System.currentTimeMillis() / 1000 - 60;
        desk.pushShark(expired);
        PushDesk.Push valid = push("news");
        valid.id = "valid";
        // The valid push is sent after the expired one. Waiting until it is reported gives the
        // expired push time to have been handled before assertFalse checks that it was never
        // shown.
        desk.pushShark(valid);
        await(() -> recorded("phase=2 id=valid ") && shown().length == 1);
        assertEquals("news", shown()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(recorded("phase=2 id=expired "));
        shown()[0].getNotification().contentIntent.send();
        // A shark click report carries the push's own id, seqno 0 and result 1.
        await(() -> recorded("phase=3 id=valid seqno=0 result=1"));
    }

    @Test
    public void tappedIntentPushWithOtherFlagsStartsInANewTask() throws Exception {
        start(2);
        // An intent URI with its own launchFlags and component. After the tap, the started intent
        // must carry exactly NEW_TASK | CLEAR_TOP. NEW_TASK is required because the start comes
        // from outside an activity.
        String uri = "intent:#Intent;launchFlags=0x4000000;component=" + app.getPackageName() + "/com.tencent.core.base.WeDaActivity;end";
        PushDesk.Push push = push("intent");
        push.id = "intent";
        push.jumpType = 3;
        push.url = uri;
        desk.pushShark(push);
        await(() -> shown().length == 1);
        shown()[0].getNotification().contentIntent.send();
        await(() -> recorded("phase=3 id=intent seqno=0 result=1"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
        // the conch protocol's jump, as its notification receiver calls it
        LegacyJumper.jump(app, 3, uri, null);
        // The conch path must give the same flags as the shark tap above.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(app).getNextStartedActivity().getFlags());
    }

    @Test
    public void vendorTransferActivityHandsItsMessageToTheApp() throws Exception {
        start(2);
        // The transfer activity reads webUri, the report fields in tmf_kv and the app's own extra
        // in custom_kv from its data URI. t_tid and t_sno become the report's id and seqno, as the
        // awaited "phase=3 id=77 seqno=3" shows.
        Uri uri = Uri.parse("tmfpush://x/?webUri=" + Uri.encode("https://example.invalid/hw")
                + "&tmf_kv=" + Uri.encode("{\"t_tid\":\"77\",\"t_sno\":3,\"t_biz\":5}") + "&custom_kv=" + Uri.encode("{\"from\":\"hw\"}"));
        HWTransferActivity activity = Robolectric.buildActivity(HWTransferActivity.class, new Intent().setData(uri)).setup().get();
        // The activity finishes during setup, so it never stays on screen.
        assertTrue(activity.isFinishing());
        await(() -> recorded("phase=3 id=77 seqno=3 result=1 source=0"));
        assertTrue(told.contains("clicked {\"from\":\"hw\"}"));
        // The web URI from the query reaches the started activity as extra_url.
        assertEquals("https://example.invalid/hw", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_url"));
        // a vendor intent without its URI is left alone
        HWTransferActivity bare = Robolectric.buildActivity(HWTransferActivity.class, new Intent()).setup().get();
        assertTrue(bare.isFinishing());
        // Without a data URI, nothing is started and nothing is reported.
        assertNull(shadowOf(bare).getNextStartedActivity());
    }

    @Test
    public void reportsQueuedWhileOfflineGoOutOnceOnline() throws Exception {
        start(2);
        // The current network is kept before going offline, so it can be restored later.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the reporter must queue instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        TMFPushMessage message = new TMFPushMessage();
        message.setTid("offline");
        TipsReporter.getInstance().enqueueReport(message, 4, 1);
        // The queued report shows up as a push_records string set in TMFPushConfig, which proves
        // it was stored rather than sent.
        await(() -> app.getSharedPreferences("TMFPushConfig", Context.MODE_PRIVATE).getStringSet("push_records", null) != null);
        // An extra half second of real time shows that the queued report did not go out while the
        // network was away.
        Thread.sleep(500);
        assertFalse(recorded("phase=4 id=offline"));
        // Once the network is back, the next enqueue must send the new report and also the one
        // queued offline.
        shadowOf(cm).setActiveNetworkInfo(online);
        message.setTid("online");
        TipsReporter.getInstance().enqueueReport(message, 4, 1);
        await(() -> recorded("phase=4 id=online") && recorded("phase=4 id=offline"));
        // Confirms that a network existed to restore. Without one, the second half would still
        // have run offline.
        assertNotNull(online);
    }
}
