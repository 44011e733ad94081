/*
 * Tests the profile module's tags and key-value profile, set through ProfileManager, and a user id
 * bound for push, which also reaches the statistics. setUp() resets the module's singletons
 * through TmfBackend.set and fresh, then runs ProfileManager.init again on this test's
 * Application. Tests check results in the backend's stored "profile.properties" under "tag.<name>"
 * and "kv.<key>". Because uploads run asynchronously, await polls until a value is present or a
 * condition holds.
 */
package com.tencent.tmf.profile;

import static com.tencent.tmf.TmfBackend.await;
import static com.tencent.tmf.TmfBackend.fresh;
import static com.tencent.tmf.TmfBackend.pass;
import static com.tencent.tmf.TmfBackend.server;
import static com.tencent.tmf.TmfBackend.set;
import static com.tencent.tmf.TmfBackend.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mmkv.MMKV;
import com.tencent.tmf.TmfBackend;
import com.tencent.tmf.TmfServiceImpl;
import com.tencent.tmf.profile.api.ITagErrorListener;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.profile.api.TagErrorCode;
import com.tencent.tmf.profile.db.ProviderDbOperations;
import com.tencent.tmf.profile.state.KvProfileService;
import com.tencent.tmf.profile.state.ProfileConfig;
import com.tencent.tmf.profile.state.ProfileDiskStore;
import com.tencent.tmf.profile.state.ProfileTaskQueue;
import com.tencent.tmf.profile.state.ProfileUploader;
import com.tencent.tmf.profile.state.SqliteTableHelper;
import com.tencent.tmf.statistics.api.TMFStatConfig;
import com.tencent.tmf.statistics.api.TMFStatReportStrategy;
import com.tencent.tmf.statistics.api.TMFStatService;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;
import com.tencent.tmf.statistics.impl.storage.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.tmf.config.SharkProvider;

/**
 * Tags and the key-value profile (and the user id bound for push, which the statistics get too), through ProfileManager as TMF.init starts it, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // The backend is connected before init, so the module's first requests reach it.
        TmfBackend.connect();
        // the module afresh on this test's Application
        set(ProfileManager.class, null, "isInit", false);
        set(KvProfileService.InstanceHolder.class, null, "instance", fresh(KvProfileService.class));
        set(ProfileDiskStore.SingletonHolder.class, null, "instance", fresh(ProfileDiskStore.class));
        Application app = RuntimeEnvironment.getApplication();
        // Runs again only because isInit was reset above; the KV cache and disk store are already
        // fresh instances.
        ProfileManager.init(app, SharkProvider.getShark());
        set(ProfileConfig.Holder.class, null, "INSTANCE", fresh(ProfileConfig.class));
        // The queue singleton is kept, but its task list and its database helper are cleared so
        // neither holds state from an earlier test.
        Object queue = ProfileTaskQueue.getInstance();
        set(ProfileTaskQueue.class, queue, "tasks", null);
        // Reaches the queue's database, then the provider inside it, and clears the "helper" field
        // SqliteTableHelper declares on that provider.
        Field database = ProfileTaskQueue.class.getDeclaredField("database");
        database.setAccessible(true);
        Field provider = ProviderDbOperations.class.getDeclaredField("provider");
        provider.setAccessible(true);
        set(SqliteTableHelper.class, provider.get(database.get(queue)), "helper", null);
        set(ProfileUploader.InstanceHolder.class, null, "instance", fresh(ProfileUploader.class));
    }

    /**
     * Returns null when the backend holds no such tag, which is how deletion is checked.
     */
    private static String tag(String name) throws Exception {
        return stored("profile.properties").getProperty("tag." + name);
    }

    private static String kv(int key) throws Exception {
        return stored("profile.properties").getProperty("kv." + key);
    }

    @Test
    public void tagsAreSetAndDeleted() throws Exception {
        // setTag returns at once and the upload follows, so the value is awaited.
        ProfileManager.setTag("city", "shenzhen");
        assertEquals("shenzhen", await(() -> tag("city")));
        Map<String, String> tags = new HashMap<>();
        tags.put("plan", "gold");
        tags.put("lang", "zh");
        ProfileManager.setTags(tags);
        assertEquals("zh", await(() -> tag("lang")));
        assertEquals("gold", tag("plan"));
        // An empty value deletes the tag, and the other tags stay.
        ProfileManager.setTag("plan", "");
        await(() -> tag("plan") == null);
        assertEquals("zh", tag("lang"));
    }

    @Test
    public void tagWithCallbackGetsTheBackendsCode() throws Exception {
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        // The callback gets the backend's code, 0 for an accepted tag, which the queue hands to
        // await.
        ProfileManager.setTagWithCallback("vip", "1", codes::add);
        assertEquals(0, (int) await(codes::poll));
        assertEquals("1", tag("vip"));
        // A key with a space is refused with its own code, and so is an empty key.
        ProfileManager.setTagWithCallback("no spaces", "1", codes::add);
        assertEquals(TagErrorCode.ERR_ReportTagNotAvai, (int) await(codes::poll));
        ProfileManager.setTagWithCallback("", "1", codes::add);
        assertEquals(TagErrorCode.ERR_TagNullError, (int) await(codes::poll));
    }

    @Test
    public void rejectedTagsReachTheErrorListener() throws Exception {
        BlockingQueue<List<ITagErrorListener.TagResult>> errors = new LinkedBlockingQueue<>();
        ProfileManager.setTagErrorListener(errors::add);
        Map<String, String> tags = new HashMap<>();
        tags.put("kept", "yes");
        // Builds a 200-character value of 'x' by replacing the zero chars of a new array.
        tags.put("long", new String(new char[200]).replace('\0', 'x'));
        ProfileManager.setTags(tags);
        // Only the rejected tag is reported; the accepted one in the same call is still stored.
        List<ITagErrorListener.TagResult> rejected = await(errors::poll);
        assertEquals(1, rejected.size());
        assertEquals("long", rejected.get(0).mTagKey);
        assertEquals(TagErrorCode.ERR_ReportTagValueTooLong, rejected.get(0).mErrorCode);
        assertEquals("yes", tag("kept"));
        assertNull(tag("long"));
    }

    @Test
    public void keyValueProfileIsCachedStoredAndUploaded() throws Exception {
        ProfileManager.setUserId("alice");
        ProfileManager.setLocation("113.9", "22.5", "Nanshan");
        ProfileManager.setPushVersion(7);
        // The key-value cache answers at once, before any upload is done.
        assertEquals("alice", ProfileManager.getKeyValueProfileService().getKVProfileString(1033, ""));
        // The last field set is awaited first, so the earlier ones have been uploaded by the time
        // they are read.
        assertEquals("Nanshan", await(() -> kv(5003)));
        assertEquals("alice", kv(1033));
        assertEquals("113.9", kv(5001));
        assertEquals("7", kv(2035));
        // kept in SQLite: a new cache reads it from disk
        set(KvProfileService.InstanceHolder.class, null, "instance", fresh(KvProfileService.class));
        assertEquals("alice", ProfileManager.getKeyValueProfileService().getKVProfileString(1033, ""));
    }

    @Test
    public void failedUploadIsSentOnceMore() throws Exception {
        // the backend cannot keep the profile (its file is a folder): it answers -1001
        File file = new File(server.dataDir, "profile.properties");
        // The current content is kept so the file can be written back after the failure.
        String before = file.isFile() ? new String(Files.readAllBytes(file.toPath())) : "";
        file.delete();
        File inside = new File(file, "busy");
        // Making the path a directory keeps the backend from writing the profile.
        inside.mkdirs();
        // Drains packets already received, so the next one taken belongs to this upload.
        while (server.takePacket(30, 0) != null) {
        }
        ProfileManager.setUserId("bob");
        await(() -> server.takePacket(30, 100));
        // Gives the failing reply time to be handled before the file is mended.
        Thread.sleep(500);
        // mended before the one retry, 20 s later
        inside.delete();
        file.delete();
        Files.write(file.toPath(), before.getBytes());
        // The value arrives only through the one retry.
        await(() -> "bob".equals(kv(1033)));
        // A packet for the retry has reached the backend.
        assertNotNull(server.takePacket(30, 0));
    }

    @Test
    public void uploadWaitsForTheNetworkAndResumesOnReconnect() throws Exception {
        // The activity serves only to reach ConnectivityManager and to send the broadcasts.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current Wi-Fi info is saved so the network can be brought back.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).clearAllNetworks();
        // The broadcast tells the module that the network is gone.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ProfileManager.setPushToken("token-offline");
        // A hundred rounds of pass(300) give the queue time to upload, if it would while offline.
        for (int i = 0; i < 100; i++) {
            pass(300);
        }
        // The token must not be stored while there is no network.
        assertFalse("token-offline".equals(kv(2033)));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        // The reconnect broadcast alone must resume the waiting upload.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("token-offline", await(() -> kv(2033)));
    }

    @Test
    public void reconnectIsSeenPastANetworkWithoutInfo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network info, the module sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ProfileManager.setUserId("carol");
        pass(300);
        // a network that is going away has no info; the Wi-Fi after it is connected
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The first network has no info, and the module must still find the connected Wi-Fi listed
        // after it.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(0), null);
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(2), wifi);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> "carol".equals(kv(1033)));
    }

    @Test
    public void boundUserIdReachesProfileAndStatistics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        set(SettingsStore.class, null, "sInstance", null);
        set(EventDao.class, null, "sHelper", null);
        // The statistics are started with app key "bind" and the INSTANT strategy, so the event is
        // sent at once.
        TMFStatService.init(new TMFStatConfig.Builder(app, SharkProvider.getShark()).setAppKey("bind").setSendStrategy(TMFStatReportStrategy.INSTANT).build());
        // the app's shell store, as WeDa.init readies it before TMF
        MMKV.initialize(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A single bind must reach both the profile and the statistics.
        new TmfServiceImpl().bindUserIdToPushNotification(activity, "dave");
        // The bound id is stored under the same key as setUserId uses in the tests above.
        await(() -> "dave".equals(kv(1033)));
        // The statistics event must carry the app key "bind" and the user id "dave", in the fields
        // the pattern names.
        await(() -> TmfBackend.text("events.txt").matches("(?s).*1=bind 2=5 .* 10=dave .*15=userId=dave.*"));
    }
}
