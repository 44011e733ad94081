/*
 * Exercises the TMF pieces the app wires up at start, against an in-process SharkServer on
 * loopback and Robolectric's main looper. The update test redoes the upgrade part of start-up
 * against a fresh backend. Main activities built afterwards see the stored update record cleared,
 * then set from a conch task file, then replaced by a pushed task. It checks checkForUpdate and
 * updateApp replies and the phase reports ConchDesk records. Other tests follow openWebview into
 * H5Activity and round-trip every cipher algorithm.
 */
package com.tencent.tmf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.core.R;
import com.tencent.core.activity.H5Activity;
import com.tencent.core.base.WeDaActivity;
import com.tencent.tmf.cipher.api.TMFCipher;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.gm.SmCryptor;
import com.tencent.tmf.keymanager.api.KeyManager;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.update.UpdateModelDialog;
import com.tencent.tmf.upgrade.api.UpgradeService;
import com.tencent.tmf.upgrade.impl.UpgradeChecker;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import app.conch.ConchServiceImpl;
import app.tmf.config.SharkProvider;
import sharkserver.ConchDesk;
import sharkserver.SharkServer;

/** The TMF glue after the app's start: the update check and dialog, openWebview, and the cipher with its keys. */
@RunWith(RobolectricTestRunner.class)
public class TmfGlueTest {
    /**
     * The plaintext every cipher case seals and expects back.
     */
    private static final byte[] TEXT = "hello tmf".getBytes(StandardCharsets.UTF_8);

    /**
     * Nulls a static field by reflection, dropping a cached singleton (SharkProvider.shark,
     * KeyManager.sInstance) so the next getter builds it against the current Application or
     * backend.
     */
    private static void reset(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper with the clock moving until done holds (10 s at most). */
    private static void await(Callable<Boolean> done) throws Exception {
        // Checking once first lets an already-true condition return without moving the clock.
        boolean ok = done.call();
        // At most 200 rounds of 100 ms clock and 50 ms real sleep: up to 20 s of device clock and
        // about 10 s of wall time.
        for (int i = 0; i < 200 && !ok; i++, ok = done.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the app's background threads time to run; moving the clock only
            // runs the main looper.
            Thread.sleep(50);
        }
        assertTrue("timed out", ok);
    }

    /**
     * Returns only the last evaluated script, after 500 ms of clock, so callers check each reply
     * before the next call.
     */
    private static String call(WeDaActivity activity, String name, String json) throws Exception {
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("__weappsNative");
        bridge.getClass().getMethod(name, String.class).invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Before
    public void setUp() throws Exception {
        // the device: its shared storage mounted and the manifest's permissions granted, as at install
        Application app = RuntimeEnvironment.getApplication();
        // A folder under the files dir becomes external storage, so shared-storage paths resolve
        // to a real directory.
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void updateAppOffersOnlyAVersionTheBackendHolds() throws Exception {
        // A backend of this test alone, with its own temporary data folder, stopped in the finally
        // block.
        SharkServer server = new SharkServer(Files.createTempDirectory("glue").toFile(), 0, 0);
        server.start();
        try {
            TmfBackend.pointAt(server);
            // With the cached shark dropped, SharkProvider.getShark() builds a channel from the
            // TmfConfig values just set.
            reset(SharkProvider.class, "shark");
            // Cleared so ConchService.with() below makes an instance bound to this Application and
            // channel.
            ConchServiceImpl.instance = null;
            Application app = RuntimeEnvironment.getApplication();
            Shark.setAppContext(app);
            // the upgrade part of the app's start (TMF.init) again, now against this backend
            ProfileManager.init(app, SharkProvider.getShark());
            UpgradeService.init(app, SharkProvider.getShark(), 1);
            // The checker is a singleton that may keep pushRegistered from an earlier test in the
            // sandbox; clearing it lets registration below happen again.
            TmfBackend.set(UpgradeChecker.class, UpgradeChecker.getInstance(), "pushRegistered", false);
            // registerUpgradeListener is private in TMF, so it is reached by reflection and
            // invoked statically (null target).
            Method registerUpgradeListener = TMF.class.getDeclaredMethod("registerUpgradeListener", Context.class);
            registerUpgradeListener.setAccessible(true);
            registerUpgradeListener.invoke(null, app);
            ConchService.with(ConchConfig.builder(app).setIShark(SharkProvider.getShark()).build()).pullConch();
            ConchDesk desk = ConchDesk.of(server);
            // Waiting for the backend to record a pull shows the channel works before any activity
            // is built.
            await(() -> desk.records.stream().anyMatch(r -> r.contains("pull cmdId=0")));
            // a stale record of an earlier check is dropped when the backend holds no newer version
            SharedPreUtils.put("app_update_version_name", "{\"version\":\"9.9\"}");
            // Building a main activity starts an update check; the 9.9 record set above is what it
            // must clear.
            ActivityController<WeDaActivity> none = Robolectric.buildActivity(WeDaActivity.class).setup();
            await(() -> SharedPreUtils.getStringValue("app_update_version_name").isEmpty());
            assertTrue(call(none.get(), "checkForUpdate", "{\"callback\":\"u1\",\"data\":{}}").contains("\"version\":\"\""));
            call(none.get(), "updateApp", "{\"callback\":\"u2\",\"data\":{\"title\":\"a\"}}");
            // With no newer version held, updateApp shows no update dialog.
            assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateModelDialog);

            // The task's url "app.apk" names this file under the backend's files folder; a task of
            // cmdId 200 and version 2.0.1 is written next.
            File files = new File(server.dataDir, "files");
            files.mkdirs();
            Files.write(new File(files, "app.apk").toPath(), "apk".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(server.dataDir, "conch-tasks.json").toPath(), ("[{\"taskId\":501,\"cmdId\":200,\"title\":\"New\",\"type\":1,"
                    + "\"upgrade\":{\"url\":\"app.apk\",\"newFeature\":\"Faster\",\"version\":\"2.0.1\",\"buildNo\":2}}]").getBytes(StandardCharsets.UTF_8));
            // A second main activity start picks up the task, so its stored record must come to
            // name 2.0.1.
            ActivityController<WeDaActivity> found = Robolectric.buildActivity(WeDaActivity.class).setup();
            await(() -> SharedPreUtils.getStringValue("app_update_version_name").contains("2.0.1"));
            assertTrue(call(found.get(), "checkForUpdate", "{\"callback\":\"u3\",\"data\":{}}").contains("\"version\":\"2.0.1\""));
            call(found.get(), "updateApp", "{\"callback\":\"u4\",\"data\":{\"title\":\"a\"}}");
            await(() -> ShadowDialog.getLatestDialog() instanceof UpdateModelDialog);
            // The dialog's content text is the task's newFeature.
            assertEquals("Faster", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.tencent.tmf.R.id.tv_content)).getText().toString());
            // the dialog reports its stages: shown (4), confirmed (6), download started (8) and done (3), install started (2);
            // the file provider forgets the folders of an earlier test's Application, as a new process would
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
            // Confirming starts the download and the phase reports awaited below.
            ShadowDialog.getLatestDialog().findViewById(com.tencent.tmf.R.id.tv_confirm).performClick();
            for (String phase : new String[]{"phase=4 action=0 confirmType=0 result=1", "phase=6 action=0 confirmType=0 result=1",
                    "phase=8 action=0 confirmType=0 result=1", "phase=3 action=0 confirmType=0 result=1", "phase=2 action=0 confirmType=1"}) {
                // Each phase is awaited in turn; conchSeqno equals taskId (501) in these records.
                await(() -> desk.records.stream().anyMatch(r -> r.startsWith("result taskId=501 cmdId=200 conchSeqno=501 " + phase)));
            }

            // a newer version the backend pushes is what the page's checkForUpdate answers then
            desk.push(new Gson().fromJson("{\"taskId\":502,\"cmdId\":200,\"title\":\"Newer\",\"type\":1,\"upgrade\":{\"url\":\"app.apk\","
                    + "\"newFeature\":\"Sooner\",\"version\":\"2.0.2\",\"buildNo\":3}}", ConchDesk.Task.class));
            // The pushed task (2.0.2) must replace the stored record without a new activity start.
            await(() -> SharedPreUtils.getStringValue("app_update_version_name").contains("2.0.2"));
            assertTrue(call(found.get(), "checkForUpdate", "{\"callback\":\"u5\",\"data\":{}}").contains("\"version\":\"2.0.2\""));
            // and what updateApp then offers
            call(found.get(), "updateApp", "{\"callback\":\"u6\",\"data\":{\"title\":\"a\"}}");
            // findViewById gives null when the latest dialog has no tv_content, hence the check
            // before the cast.
            await(() -> ShadowDialog.getLatestDialog().findViewById(com.tencent.tmf.R.id.tv_content) != null
                    && "Sooner".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(com.tencent.tmf.R.id.tv_content)).getText().toString()));
            // Both activities are destroyed so neither outlives the test in the sandbox.
            none.pause().stop().destroy();
            found.pause().stop().destroy();
        } finally {
            // Runs even when an assertion fails, so the backend never outlives the test.
            server.stop();
        }
    }

    @Test
    public void openWebviewOpensThePageWithItsTitleAndBridgeAndBackReturns() throws Exception {
        WeDaActivity activity = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        // Robolectric's WebView records a loaded URL without fetching it, so an unreachable
        // loopback port serves.
        call(activity, "openWebview", "{\"callback\":\"w1\",\"data\":{\"url\":\"http://127.0.0.1:9/p.html\",\"title\":\"Second\"}}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        // H5Activity is built from the exact intent the bridge started, keeping its url and title
        // extras.
        ActivityController<H5Activity> h5 = Robolectric.buildActivity(H5Activity.class, intent).setup();
        assertEquals("http://127.0.0.1:9/p.html", shadowOf(h5.get().webView).getLastLoadedUrl());
        assertEquals("Second", ((TextView) h5.get().findViewById(R.id.wx_title_layout).findViewById(com.tencent.base.R.id.tv_title)).getText().toString());
        Object bridge = shadowOf(h5.get().webView).getJavascriptInterface("__weappsNative");
        // The second page has its own __weappsNative bridge, answering with the same app id.
        assertTrue(((String) bridge.getClass().getMethod("getSystemInfoSync").invoke(bridge)).contains("com.tencent.core"));
        // that page opens another in turn
        bridge.getClass().getMethod("openWebview", String.class).invoke(bridge, "{\"callback\":\"w3\",\"data\":{\"url\":\"http://127.0.0.1:9/q.html\"}}");
        // A nested openWebview starts another H5 page with the url in its extra_url extra.
        assertEquals("http://127.0.0.1:9/q.html", shadowOf(h5.get()).getNextStartedActivity().getStringExtra("extra_url"));
        h5.get().onBackPressed();
        assertTrue(h5.get().isFinishing());

        // With no url in data the call answers an error naming the empty url.
        assertTrue(call(activity, "openWebview", "{\"callback\":\"w2\",\"data\":{}}").contains("url为空"));
        // A refused call starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cipherSealsWithEachAlgorithmAndKeepsKeysAcrossARestart() throws Exception {
        // the cipher as TMF.init sets it up at the app's start
        reset(KeyManager.class, "sInstance");
        // init reads keys through KeyManager; the singleton was just dropped so it is rebuilt on
        // this Application.
        TMFCipher.init(RuntimeEnvironment.getApplication());
        for (TMFCipher.AlgorithmType type : TMFCipher.AlgorithmType.values()) {
            byte[] key = TMFCipher.getDefaultKey(type);
            // Each type's value is its default key length in bytes.
            assertEquals(type.getValue(), key.length);
            byte[] sealed = TMFCipher.encrypt(TEXT, type);
            assertFalse(type.name(), Arrays.equals(TEXT, sealed));
            // a restart: a new key manager and cipher read the kept keys
            reset(KeyManager.class, "sInstance");
            TMFCipher.init(RuntimeEnvironment.getApplication());
            assertArrayEquals(type.name(), key, TMFCipher.getDefaultKey(type));
            assertArrayEquals(type.name(), TEXT, TMFCipher.decrypt(sealed, type));
        }
        // SM4 keys and blocks are 16 bytes, so 32 bytes carry key and IV; both are filled with 7.
        byte[] keyAndIv = new byte[32];
        Arrays.fill(keyAndIv, (byte) 7);
        assertArrayEquals(TEXT, SmCryptor.sm4DecryptCBC(SmCryptor.sm4EncryptCBC(TEXT, keyAndIv), keyAndIv));
    }

    @Test
    public void cipherRefusesAWrongKeyAndCorruptData() throws Exception {
        // Two different 16-byte keys: one seals, the other must fail to open.
        byte[] key = new byte[16];
        byte[] other = new byte[16];
        Arrays.fill(other, (byte) 1);
        for (TMFCipher.AlgorithmType type : new TMFCipher.AlgorithmType[]{TMFCipher.AlgorithmType.AES128, TMFCipher.AlgorithmType.SM4}) {
            byte[] sealed = TMFCipher.encrypt(TEXT, type, key);
            // A wrong key makes decrypt return null rather than throw.
            assertNull(type.name(), TMFCipher.decrypt(sealed, type, other));
            // Dropping the last 3 bytes makes the sealed data invalid; decrypt returns null.
            assertNull(type.name(), TMFCipher.decrypt(Arrays.copyOf(sealed, sealed.length - 3), type, key));
        }
        try {
            // AES256 needs a 32-byte key; a 16-byte one throws a RuntimeException mentioning the
            // key length.
            TMFCipher.decrypt(TEXT, TMFCipher.AlgorithmType.AES256, key);
            fail("a key of the wrong length");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("key length"));
        }

        // SM2: sealed for a public key, opened only by its private key
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        // A fixed private scalar, so the key pair is the same on every run.
        BigInteger d = new BigInteger("123456789abcdef123456789abcdef", 16);
        // Q = d·G, normalised so its affine coordinates can be read.
        ECPoint q = curve.getG().multiply(d).normalize();
        byte[] publicKey = new byte[64];
        // The public key is X then Y, 32 bytes each, with no prefix byte.
        System.arraycopy(q.getAffineXCoord().getEncoded(), 0, publicKey, 0, 32);
        System.arraycopy(q.getAffineYCoord().getEncoded(), 0, publicKey, 32, 32);
        byte[] privateKey = new byte[32];
        byte[] dBytes = d.toByteArray();
        // d's bytes are right-aligned in 32: its 30 hex digits give 15 bytes with a clear top bit,
        // copied to offset 17.
        System.arraycopy(dBytes, 0, privateKey, 32 - dBytes.length, dBytes.length);
        byte[] sealed = SmCryptor.sm2Encrypt(TEXT, publicKey);
        assertArrayEquals(TEXT, SmCryptor.sm2Decrypt(sealed, privateKey));
        byte[] wrong = privateKey.clone();
        // Flipping one bit of the private key must make decryption return null.
        wrong[31] ^= 1;
        assertNull(SmCryptor.sm2Decrypt(sealed, wrong));
        // Flipping a bit in the last sealed byte must make decryption return null too.
        sealed[sealed.length - 1] ^= 1;
        assertNull(SmCryptor.sm2Decrypt(sealed, privateKey));
    }
}
