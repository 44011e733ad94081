/*
 * Runs the statistics module's public service through page and custom events, send strategies,
 * failed sends, another process and a restart, and checks what the backend wrote to events.txt.
 * Each test takes a fresh app key (stat1, stat2, ...), so events() can pick its own lines out of a
 * file that all tests share. setUp clears cached singleton state by reflection, and restart
 * empties EventManager's in-memory queue, so start can initialise the service again on this test's
 * Application. event waits through TmfBackend.await until one of this test's lines holds every
 * given field.
 */
package com.tencent.tmf.statistics;

import static com.tencent.tmf.TmfBackend.await;
import static com.tencent.tmf.TmfBackend.pass;
import static com.tencent.tmf.TmfBackend.server;
import static com.tencent.tmf.TmfBackend.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.tencent.tmf.TmfBackend;
import com.tencent.tmf.statistics.api.TMFStatConfig;
import com.tencent.tmf.statistics.api.TMFStatReportStrategy;
import com.tencent.tmf.statistics.api.TMFStatService;
import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.broadcast.StatisticsBroadcaster;
import com.tencent.tmf.statistics.impl.lifecycle.LifecycleManager;
import com.tencent.tmf.statistics.impl.send.EventManager;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;
import com.tencent.tmf.statistics.impl.storage.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.tmf.config.SharkProvider;

/**
 * Statistics through TMFStatService as TMF.init starts it, against the stand-in backend, which writes each event
 * it gets as a line of events.txt ("2=" the event type, "1=" the app key, which each test makes its own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {
    /**
     * The field is static, so the count continues across the tests of the class and no two tests
     * share an appKey.
     */
    private static int tests;
    private String appKey;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TmfBackend.connect();
        appKey = "stat" + (++tests);
        app = RuntimeEnvironment.getApplication();
        // the module afresh on this test's Application
        set(SettingsStore.class, null, "sInstance", null);
        set(EventDao.class, null, "sHelper", null);
        set(LifecycleManager.class, LifecycleManager.getInstance(), "initialized", false);
        set(LifecycleManager.class, LifecycleManager.getInstance(), "startedCount", 0);
        restart();
    }

    /** The process dies: what it held in memory is gone. */
    private static void restart() throws Exception {
        // Stops the earlier init's periodic sending before its started flag and queue are
        // replaced.
        EventManager.getInstance().stopPeriod();
        set(EventManager.class, EventManager.getInstance(), "started", new AtomicBoolean());
        set(EventManager.class, EventManager.getInstance(), "pendingEvents", new ArrayList<>());
    }

    /**
     * The batch size of 3 and the one-minute period are the numbers that
     * eachStrategyHoldsEventsUntilItsTurn counts on.
     */
    private void start(int strategy, boolean autoPages) {
        TMFStatService.init(new TMFStatConfig.Builder(app, SharkProvider.getShark())
                .setAppKey(appKey)
                .setSendStrategy(strategy)
                .setSmartReporting(false)
                .setAutoActivityLifecycleStat(autoPages)
                .setBatch(3)
                .setSendPeriodMinutes(1)
                .build());
    }

    /** The events of this test the backend got, one line each. */
    private List<String> events() throws Exception {
        List<String> mine = new ArrayList<>();
        for (String line : TmfBackend.text("events.txt").split("\n")) {
            // The key must match as a whole field, either after a space or at the start of the
            // line, so for example " 1=stat1 " does not take the lines of stat10.
            if (line.contains(" 1=" + appKey + " ") || line.startsWith("1=" + appKey + " ")) {
                mine.add(line);
            }
        }
        return mine;
    }

    private String event(String... fields) throws Exception {
        // A line counts only when it holds every field, and each field is padded with spaces, so
        // "16=b" cannot match "16=b2"; returning null makes await try again.
        return await(() -> {
            for (String line : events()) {
                boolean all = true;
                for (String field : fields) {
                    all &= (" " + line + " ").contains(" " + field + " ");
                }
                if (all) {
                    return line;
                }
            }
            return null;
        });
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void appStartLeavesSessionPageViewAndDisplayTime() throws Exception {
        start(TMFStatReportStrategy.INSTANT, true);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Starting the activity with automatic page stats on produces a type-1 line on its own.
        event("2=1");
        pass(5000);
        // Leaving the activity after 5000 ms yields a type-2 line naming its class, and a type-4
        // line.
        activity.pause().stop();
        event("2=2", "12=android.app.Activity");
        event("2=4");
    }

    @Test
    public void manualPagesCustomEventsAndUserIdAreSent() throws Exception {
        start(TMFStatReportStrategy.INSTANT, false);
        TMFStatService.trackBeginPage(app, "Cart");
        pass(2000);
        TMFStatService.trackEndPage(app, "Cart", map("step", "2"));
        event("2=2", "12=Cart", "15=step=2");
        TMFStatService.trackCustomKVEvent(app, "buy", map("sku", "42"), map("from", "push"));
        event("2=3", "16=buy", "17=sku=42", "15=from=push");
        TMFStatService.setCustomUserId(app, "carol", map("plan", "gold"));
        event("2=5", "10=carol", "15=plan=gold");
    }

    @Test
    public void eachStrategyHoldsEventsUntilItsTurn() throws Exception {
        start(TMFStatReportStrategy.NOT_SEND, false);
        // With NOT_SEND, nothing for this key is on the backend after 20 × 300 ms.
        TMFStatService.trackCustomKVEvent(app, "never", null, null);
        for (int i = 0; i < 20; i++) {
            pass(300);
        }
        assertEquals(0, events().size());
        // batch: the third event sends all three
        TMFStatService.setSendStrategy(TMFStatReportStrategy.BATCH, 3);
        TMFStatService.trackCustomKVEvent(app, "b1", null, null);
        for (int i = 0; i < 20; i++) {
            pass(300);
        }
        // Two events are held (never and b1), one short of the batch of 3.
        assertEquals(0, events().size());
        TMFStatService.trackCustomKVEvent(app, "b2", null, null);
        event("16=b2");
        // The count is three lines, so the event held under NOT_SEND went out with the batch as
        // well.
        assertEquals(3, events().size());
        // period: a minute later
        TMFStatService.setSendStrategy(TMFStatReportStrategy.PERIOD, 1);
        TMFStatService.trackCustomKVEvent(app, "p1", null, null);
        // Half of the one-minute period has passed, so p1 is still held and the count stays at 3
        // until the period ends.
        pass(30000);
        assertEquals(3, events().size());
        event("16=p1");
    }

    @Test
    public void failedSendIsRetriedAndItsEventsGoLater() throws Exception {
        start(TMFStatReportStrategy.INSTANT, false);
        TMFStatService.trackCustomKVEvent(app, "warm", null, null);
        event("16=warm");
        // Drains the backend's packets for 4060 left by the warm-up, so the counts below see only
        // this batch's sends.
        while (server.takePacket(4060, 0) != null) {
        }
        server.badReplies = true;
        try {
            // each failed batch: sent, then sent again twice, and no more
            for (String name : new String[]{"first", "again"}) {
                TMFStatService.trackCustomKVEvent(app, name, null, null);
                for (int i = 0; i < 3; i++) {
                    // Each await takes one packet within 100 ms or tries again; three are needed
                    // per event.
                    await(() -> server.takePacket(4060, 100));
                }
                for (int i = 0; i < 40; i++) {
                    pass(100);
                }
                // After 40 × 100 ms more, no fourth packet for 4060 may be waiting.
                assertNull(server.takePacket(4060, 0));
            }
        } finally {
            server.badReplies = false;
        }
        // With good replies back, a new send also delivers the events whose batches failed; their
        // order is not checked.
        TMFStatService.trackCustomKVEvent(app, "second", null, null);
        event("16=second");
        event("16=first");
        event("16=again");
    }

    @Test
    public void eventsOfAnotherProcessArriveByBroadcast() throws Exception {
        start(TMFStatReportStrategy.INSTANT, false);
        StatisticsBroadcaster main = StatManager.processManager;
        // A broadcaster named for the :web process makes this call act as a child process; finally
        // puts the main one back so later tests run as the main process.
        StatManager.processManager = new StatisticsBroadcaster(app, app.getPackageName() + ":web");
        try {
            TMFStatService.trackCustomKVEvent(app, "fromChild", map("k", "v"), null);
        } finally {
            StatManager.processManager = main;
        }
        event("2=3", "16=fromChild", "17=k=v");
    }

    @Test
    public void unsentEventsOutliveARestart() throws Exception {
        start(TMFStatReportStrategy.NOT_SEND, false);
        TMFStatService.trackCustomKVEvent(app, "kept", null, null);
        // restart drops only in-memory state, so kept must come from storage; it goes out with the
        // first send once INSTANT starts.
        pass(1000);
        restart();
        start(TMFStatReportStrategy.INSTANT, false);
        TMFStatService.trackCustomKVEvent(app, "after", null, null);
        event("16=after");
        event("16=kept");
    }
}
