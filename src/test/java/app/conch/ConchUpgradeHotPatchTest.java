/*
 * Drives conch tasks, the app upgrade check and its dialog, and hot patches against a SharkServer
 * on a temporary data directory. setUp starts a new server and points the app at it. It clears the
 * cached channel and the conch and hot patch singletons, then builds a conch service and waits
 * until its first pull is recorded. Tests push or list tasks through the ConchDesk, wait with
 * await until the client reacts, and then check the lines the desk recorded. Helpers such as acked
 * and phase build those expected lines from a task id.
 */
package app.conch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Protocol.MConch.NewCommonConchArgs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.base.R;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.mmkv.MMKV;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.hotpatch.api.HotpatchPushConfig;
import com.tencent.tmf.hotpatch.api.HotpatchPushService;
import com.tencent.tmf.hotpatch.api.application.HotpatchApplication;
import com.tencent.tmf.hotpatch.impl.ContextHolder;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.update.TmfUpdateHelper;
import com.tencent.tmf.update.UpdateModelDialog;
import com.tencent.tmf.upgrade.api.IUpgradeChecker;
import com.tencent.tmf.upgrade.api.UpgradeInfo;
import com.tencent.tmf.upgrade.api.UpgradeService;
import com.tencent.tmf.upgrade.impl.UpgradeChecker;
import com.tencent.tmf.TmfBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.tmf.config.SharkProvider;
import sharkserver.ConchDesk;
import sharkserver.SharkServer;
import tmf.hotpatch.upgrade.HotpatchUpgradeManager;

/**
 * Conch tasks, the app upgrade with its dialog, and hot patches, each through the module's own entry (as TMF.init
 * joins them) against the stand-in backend; a fresh backend, channel and conch service for every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConchUpgradeHotPatchTest {
    /**
     * The base id that the hot patch tests give to patches they expect to be accepted. A patch
     * pushed with another base id is refused.
     */
    private static final String TINKER_ID = "1.0-base";
    private Application app;
    private SharkServer server;
    private ConchDesk desk;
    private IShark shark;
    private IConchService conch;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own temporary data directory, so files and task lists from one test
        // cannot reach the next.
        server = new SharkServer(Files.createTempDirectory("conch").toFile(), 0, 0);
        server.start();
        desk = ConchDesk.of(server);
        TmfBackend.pointAt(server);
        // Clearing the cached channel makes getShark build a new one against this test's server
        // rather than reuse one from an earlier test.
        reset(SharkProvider.class, "shark");
        // Both singletons are dropped so the conch service and the hot patch manager are created
        // again for this server.
        ConchServiceImpl.instance = null;
        HotpatchUpgradeManager.sInstance = null;
        Shark.setAppContext(app);
        shark = SharkProvider.getShark();
        conch = ConchService.with(ConchConfig.builder(app).setIShark(shark).build());
        File files = new File(server.dataDir, "files");
        files.mkdirs();
        // The desk serves these two files: app.apk for the upgrade tests and patch.apk for the hot
        // patch tests.
        Files.write(new File(files, "app.apk").toPath(), "apk 2.0.1".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(files, "patch.apk").toPath(), "patch 1".getBytes(StandardCharsets.UTF_8));
        // the channel's first request opens the session that pushes come on
        conch.pullConch();
        // The tests push tasks right away, so setUp waits until the backend has recorded the first
        // pull.
        await(() -> recorded("pull cmdId=0"));
    }

    /**
     * Sets a static field to null through reflection; the null target works because the field is
     * static.
     */
    private static void reset(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Replaces the task list in the data directory, and a later pull or upgrade check returns
     * these tasks.
     */
    private void tasks(String json) throws Exception {
        Files.write(new File(server.dataDir, "conch-tasks.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper with the clock moving until done holds (10 s at most). */
    private void await(Callable<Boolean> done) throws Exception {
        // The condition is tested once first, so no time passes if it already holds. Each round
        // idles the main looper for 100 ms of its clock and sleeps 50 ms of real time for
        // background threads. The failure message lists every record the desk holds.
        boolean ok = done.call();
        for (int i = 0; i < 200 && !ok; i++, ok = done.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out; the backend has " + desk.records, ok);
    }

    /**
     * Substring match, so a line passes if it appears anywhere in any record.
     */
    private boolean recorded(String line) {
        return desk.records.stream().anyMatch(r -> r.contains(line));
    }

    /**
     * Expects conchSeqno to equal the task id. For example, task 42 on command 7001 with result 1
     * must end with " taskId=42 cmdId=7001 conchSeqno=42 result=1". Matching the whole tail rules
     * out a record for task 142.
     */
    private boolean acked(long taskId, int cmdId, int result) {
        String line = " taskId=" + taskId + " cmdId=" + cmdId + " conchSeqno=" + taskId + " result=" + result;
        return desk.records.stream().anyMatch(r -> r.startsWith("push-ack ") && r.endsWith(line));
    }

    private List<IConchService.ConchPushInfo> listen(int cmdId) {
        // A copy-on-write list, because pushes may be added from another thread while the test
        // thread polls the size.
        List<IConchService.ConchPushInfo> got = new CopyOnWriteArrayList<>();
        conch.registerConchPush(cmdId, new IConchService.IConchPushListener() {
            @Override
            public void onRecvPush(IConchService.ConchPushInfo info) {
                got.add(info);
            }
        });
        return got;
    }

    @Test
    public void pushedTaskReachesItsListenerAndItsResultTheBackend() throws Exception {
        List<IConchService.ConchPushInfo> got = listen(7001);
        NewCommonConchArgs args = new NewCommonConchArgs();
        args.newParam = new ArrayList<>(Arrays.asList("a", "b"));
        long taskId = desk.push(7001, args);
        await(() -> got.size() == 1);
        // getJceStruct decodes the pushed payload back into NewCommonConchArgs, so the list sent
        // is the list received.
        assertEquals(Arrays.asList("a", "b"), ConchService.getJceStruct(got.get(0), new NewCommonConchArgs(), false).newParam);
        // Delivery to a registered listener is acknowledged with result 1, with no action needed
        // from the test.
        await(() -> acked(taskId, 7001, 1));
        conch.reportConchResult(taskId, 1, 7001, (int) taskId, 3, 1);
        // The reported result reaches the backend as phase 3 with action and confirmType 0.
        await(() -> recorded("result taskId=" + taskId + " cmdId=7001 conchSeqno=" + taskId + " phase=3 action=0 confirmType=0 result=1"));
    }

    @Test
    public void pullGivesLiveTasksAndRefusesExpiredOnes() throws Exception {
        // Task 12 carries validEndTime 1000, which the backend treats as expired and answers with
        // result 4. Task 11 has no end time and gets result 1.
        tasks("[{\"taskId\":11,\"cmdId\":7002,\"args\":[\"live\"]},{\"taskId\":12,\"cmdId\":7002,\"validEndTime\":1000,\"args\":[\"old\"]}]");
        List<IConchService.ConchPushInfo> got = listen(7002);
        conch.pullConch(7002);
        await(() -> recorded("push-result taskId=12 cmdId=7002 conchSeqno=12 result=4"));
        assertTrue(recorded("push-result taskId=11 cmdId=7002 conchSeqno=11 result=1"));
        await(() -> got.size() == 1);
        assertEquals(11, got.get(0).mTaskId);
        assertEquals(0, got.get(0).mErrorCode);

        // a push that came before its listener waits for it; so does one of another command with the same seqno
        long taskId = desk.push(7003, new NewCommonConchArgs());
        // No listener for 7003 is registered yet, and the push is acknowledged with result 6
        // rather than dropped.
        await(() -> acked(taskId, 7003, 6));
        ConchDesk.Task other = new ConchDesk.Task();
        other.cmdId = 7004;
        // Sharing the first task's conchSeqno while using another command checks that the second
        // push is kept as a separate waiting task.
        other.conchSeqno = (int) taskId;
        long otherId = desk.push(other);
        await(() -> recorded(" taskId=" + otherId + " cmdId=7004 conchSeqno=" + taskId + " result=6"));
        List<IConchService.ConchPushInfo> late = listen(7003);
        // Registering each listener releases the push waiting for it, and its result then comes
        // back as 9.
        listen(7004);
        await(() -> late.size() == 1);
        await(() -> recorded("push-result taskId=" + taskId + " cmdId=7003 conchSeqno=" + taskId + " result=9"));
        await(() -> recorded("push-result taskId=" + otherId + " cmdId=7004 conchSeqno=" + taskId + " result=9"));
    }

    /**
     * The callback stores the code and the info in a shared array, and the wait ends once a code
     * arrives. The info stays null when there is no new version.
     */
    private Object[] checkUpgrade() throws Exception {
        Object[] result = new Object[2];
        UpgradeService.getUpgradeChecker().manualCheckUpgrade(false, (code, info) -> {
            result[0] = code;
            result[1] = info;
        });
        await(() -> result[0] != null);
        return result;
    }

    @Test
    public void upgradeCheckGivesTheBackendsNewVersionOrNone() throws Exception {
        // The initialisation order matters: storage, then profile, then the upgrade service, all
        // on this test's channel.
        MMKV.initialize(app);
        ProfileManager.init(app, shark);
        UpgradeService.init(app, shark, 1);
        // No task list has been written yet, so the first check finds nothing.
        Object[] none = checkUpgrade();
        assertEquals(IUpgradeChecker.NO_NEW_VERSION, none[0]);
        assertNull(none[1]);
        // after that check, an upgrade the backend pushes goes to the upgrade listeners
        List<UpgradeInfo> pushed = new CopyOnWriteArrayList<>();
        // Clears pushRegistered on the checker singleton so registering a listener sets up the
        // push again on this test's channel.
        TmfBackend.set(UpgradeChecker.class, UpgradeChecker.getInstance(), "pushRegistered", false);
        UpgradeService.getUpgradeChecker().registerUpgradeCheck(pushed::add);
        desk.push(new Gson().fromJson("{\"taskId\":500,\"cmdId\":200,\"title\":\"New\",\"type\":1,\"upgrade\":{\"url\":\"app.apk\","
                + "\"version\":\"2.0.0\",\"buildNo\":2}}", ConchDesk.Task.class));
        await(() -> pushed.size() == 1);
        assertEquals("2.0.0", pushed.get(0).getVersionName());

        tasks("[{\"taskId\":501,\"cmdId\":200,\"title\":\"New\",\"type\":1,\"upgrade\":{\"url\":\"app.apk\",\"newFeature\":\"Faster\","
                + "\"version\":\"2.0.1\",\"buildNo\":2}}]");
        Object[] found = checkUpgrade();
        assertEquals(IUpgradeChecker.HAS_NEW_VERSION, found[0]);
        UpgradeInfo info = (UpgradeInfo) found[1];
        assertEquals("2.0.1", info.getVersionName());
        // The task gives only a file name, and the client gets the desk's full URL for it.
        assertEquals(desk.fileUrl("app.apk"), info.getApkUrl());
        // A successful check also sends a double-check of task 501 to the backend, which answers 1
        // while the task is live.
        assertTrue(recorded("dcheck taskNo=501 res=1"));

        // the page's checkForUpdate reads what the check stored
        SharedPreUtils.put("app_update_version_name", "");
        new TmfUpdateHelper(app).checkNeedUpdateApk();
        await(() -> SharedPreUtils.getStringValue("app_update_version_name").contains("\"version\":\"2.0.1\""));

        // the backend takes the task back: the double-check fails, and the offer is dropped
        long revoke = desk.revoke(501);
        await(() -> acked(revoke, 1701, 1));
        assertEquals(IUpgradeChecker.NO_NEW_VERSION, checkUpgrade()[0]);
        int[] check = {-1};
        // After the revoke, the validity query for 501 answers 0.
        new app.upgrade.ConchRequester().checkUpgradeInfoValid(501, result -> check[0] = result);
        await(() -> check[0] != -1);
        assertEquals(0, check[0]);
        assertTrue(recorded("dcheck taskNo=501 res=0"));
    }

    @Test
    public void updateDialogConfirmDownloadsAndAsksToInstallCancelCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeInfo info = new UpgradeInfo();
        info.setTitle("New");
        info.setContent("Faster");
        info.setApkUrl(desk.fileUrl("app.apk"));
        info.setType(1);
        // The install intent's content URI must use this same authority, which the test asserts.
        String authority = app.getPackageName() + ".fileProvider";
        UpdateModelDialog dialog = new TmfUpdateHelper(activity).update(activity, info, authority);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent[] install = new Intent[1];
        // The assignment inside the condition keeps the started intent, so the loop ends at the
        // first activity start.
        await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals(authority, install[0].getData().getAuthority());

        UpdateModelDialog second = new TmfUpdateHelper(activity).update(activity, info, authority);
        second.findViewById(R.id.tv_cancel).performClick();
        assertFalse(second.isShowing());
        // The dialog is still the latest one after cancel, so cancelling closed it without opening
        // another.
        assertEquals(second, ShadowDialog.getLatestDialog());
    }

    /** The hot patch as TMF.initHotfix starts it, with Tinker installed as the app's start does. */
    private void startHotPatch() throws Exception {
        ContextHolder.sContext = app;
        // Installs Tinker as the app's start does. cleanPatch then removes any patch an earlier
        // test left behind.
        new HotpatchApplication(app, 0, false, 0, 0, null).onBaseContextAttached(app);
        TinkerApplicationHelper.cleanPatch(HotpatchApplication.getTinkerApplication());
        HotpatchPushService.with(HotpatchPushConfig.builder(app).setIShark(shark).build());
        // it registers its conch commands on its own thread
        await(() -> ((ConchServiceImpl) conch).localListeners.get(6009) != null);
    }

    /** The app's next start: a new process (no patch loaded yet), Tinker loading what it recorded, the hot patch started again. */
    private void restartHotPatch() throws Exception {
        // Clearing the loaded md5 and the manager singleton makes the next start behave like a new
        // process.
        HotpatchApplication.mTinkerMd5 = null;
        HotpatchUpgradeManager.sInstance = null;
        new HotpatchApplication(app, 0, false, 0, 0, null).onBaseContextAttached(app);
        HotpatchPushService.with(HotpatchPushConfig.builder(app).setIShark(shark).build());
    }

    private long pushPatch(String baseId, String md5, int validEndTime) throws Exception {
        ConchDesk.Task task = new ConchDesk.Task();
        task.cmdId = 6009;
        // The tests pass 0 for patches they expect to be accepted and 1000 for the expired one.
        task.validEndTime = validEndTime;
        task.patch = new ConchDesk.Patch();
        task.patch.file = "patch.apk";
        task.patch.baseId = baseId;
        task.patch.version = 1;
        task.patch.md5 = md5;
        return desk.push(task);
    }

    /**
     * For phase 1 the given value goes into action with result 0; for other phases it goes into
     * result with action 0. For example, phase(5, 1, 3) gives "… phase=1 action=3 confirmType=0
     * result=0", and phase(5, 12, 1) gives "… phase=12 action=0 confirmType=0 result=1".
     */
    private String phase(long taskId, int phase, int result) {
        return "result taskId=" + taskId + " cmdId=6009 conchSeqno=" + taskId + " phase=" + phase + " action=" + (phase == 1 ? result : 0)
                + " confirmType=0 result=" + (phase == 1 ? 0 : result);
    }

    @Test
    public void pushedAndPulledPatchesEndInTinker() throws Exception {
        startHotPatch();
        long taskId = pushPatch(TINKER_ID, null, 0);
        // Phase 12 is awaited, so phases 1, 3 and 11 must already have been recorded by then.
        await(() -> recorded(phase(taskId, 12, 1)));
        assertTrue(recorded(phase(taskId, 1, 1)));
        assertTrue(recorded(phase(taskId, 3, 1)));
        assertTrue(recorded(phase(taskId, 11, 1)));
        assertNotNull(TinkerApplicationHelper.getCurrentVersion(HotpatchApplication.getTinkerApplication()));
        // the next start reports it loaded
        restartHotPatch();
        // After the restart, Tinker loads the recorded patch and phase 13 is reported with result
        // 1.
        await(() -> recorded(phase(taskId, 13, 1)));

        TinkerApplicationHelper.cleanPatch(HotpatchApplication.getTinkerApplication());
        // New file content and version 2 make the pulled task 21 a different patch from the pushed
        // one.
        Files.write(new File(server.dataDir, "files/patch.apk").toPath(), "patch 2".getBytes(StandardCharsets.UTF_8));
        tasks("[{\"taskId\":21,\"cmdId\":6009,\"patch\":{\"file\":\"patch.apk\",\"baseId\":\"" + TINKER_ID + "\",\"version\":2}}]");
        conch.pullConch(6009);
        await(() -> recorded(phase(21, 12, 1)));
        assertTrue(TinkerApplicationHelper.isTinkerLoadSuccess(HotpatchApplication.getTinkerApplication()));
        // a downloaded patch that does not load at the next start is reported failed
        TinkerApplicationHelper.cleanPatch(HotpatchApplication.getTinkerApplication());
        restartHotPatch();
        // The patch was cleaned before the restart, so phase 13 comes back with 2.
        await(() -> recorded(phase(21, 13, 2)));
    }

    @Test
    public void patchesOfAnotherBaseWithAWrongMd5OrExpiredAreRefused() throws Exception {
        startHotPatch();
        long otherBase = pushPatch("other-base", null, 0);
        // A different base is refused at phase 1, with action 3.
        await(() -> recorded(phase(otherBase, 1, 3)));
        long expired = pushPatch(TINKER_ID, null, 1000);
        // An expired patch is refused when the push is acknowledged (result 4), so it never
        // reaches the phases.
        await(() -> acked(expired, 6009, 4));
        long wrongMd5 = pushPatch(TINKER_ID, "00000000000000000000000000000000", 0);
        // With the md5 given here, the download ends at phase 11 with result 2. No phase 12
        // follows, and Tinker loads nothing.
        await(() -> recorded(phase(wrongMd5, 11, 2)));
        assertFalse(recorded(phase(wrongMd5, 12, 1)));
        assertFalse(TinkerApplicationHelper.isTinkerLoadSuccess(HotpatchApplication.getTinkerApplication()));
    }
}
