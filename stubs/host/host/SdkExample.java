// The SDK example (part of the start command's host, built with the tests): what an app that embeds the SDK
// calls that no page reaches, each once after the app's start, printing what came back. Input line "example".
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.tencent.tmf.base.api.downloader.DownloadCallback;
import com.tencent.tmf.base.api.downloader.FileDownloader;
import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;
import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;
import com.tencent.tmf.base.api.report.ReportService;
import com.tencent.tmf.base.protocol.PhaseResult;
import com.tencent.tmf.cipher.api.TMFCipher;
import com.tencent.tmf.gm.Sm2;
import com.tencent.tmf.gm.SmBase;
import com.tencent.tmf.gm.SmCryptor;
import com.tencent.tmf.profile.api.ITagErrorListener;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.statistics.api.TMFStatService;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

class SdkExample {
    private static final byte[] TEXT = "hello sdk".getBytes(StandardCharsets.UTF_8);

    static void run(String rest) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // profile tags: set, delete (empty value), one the SDK rejects (no key) and ones the backend rejects
        ProfileManager.setTagErrorListener(results -> {
            for (ITagErrorListener.TagResult r : results) {
                print("tag rejected by the backend: " + r.mTagKey + "=" + r.mTagValue + " code " + r.mErrorCode);
            }
        });
        ProfileManager.setTagWithCallback("level", "gold", code -> print("tag set level=gold: code " + code));
        settle();
        ProfileManager.setTagWithCallback("level", "", code -> print("tag deleted level: code " + code));
        settle();
        ProfileManager.setTagWithCallback("", "x", code -> print("tag with no key: code " + code));
        ProfileManager.setTagWithCallback("bad name!", "x", code -> print("tag bad name!=x: code " + code));
        ProfileManager.setTag("bad name?", "y");
        settle();
        // statistics: a custom event and a manually tracked page
        HashMap<String, String> action = new HashMap<>();
        action.put("button", "buy");
        TMFStatService.trackCustomKVEvent(app, "example_event", action, new HashMap<>());
        TMFStatService.trackBeginPage(app, "ExamplePage");
        TMFStatService.trackEndPage(app, "ExamplePage", new HashMap<>());
        print("statistics: custom event example_event sent; page ExamplePage " + (TMFStatService.getConfig().isAutoActivityLifecycleStat()
                ? "not tracked: the app's start has pages tracked automatically, and manual tracking yields to that" : "tracked"));
        // the report service: one phase result (kept in the backend's reports.txt)
        PhaseResult phase = new PhaseResult();
        phase.taskId = 1;
        phase.cmd = 1;
        phase.phase = 1;
        phase.result = 1;
        ReportService.getInstance().report(Arrays.asList(phase));
        settle();
        print("report: phase result taskId=1 cmd=1 phase=1 result=1 sent");
        // TMFCipher, each algorithm with its key kept by alias in the key manager
        for (TMFCipher.AlgorithmType type : TMFCipher.AlgorithmType.values()) {
            byte[] sealed = TMFCipher.encrypt(TEXT, type);
            byte[] opened = TMFCipher.decrypt(sealed, type);
            print("cipher " + type + ": key " + base64(TMFCipher.getDefaultKey(type)) + ", sealed " + base64(sealed)
                    + ", opened \"" + (opened == null ? null : new String(opened, StandardCharsets.UTF_8)) + "\"");
        }
        // SM4 (ECB, and CBC with key and IV), and SM2 with a key pair the app holds
        byte[] sm4Key = random(16);
        byte[] keyAndIv = random(32);
        print("SM4 ECB: " + text(SmCryptor.sm4DecryptECB(SmCryptor.sm4EncryptECB(TEXT, sm4Key), sm4Key)));
        print("SM4 CBC: " + text(SmCryptor.sm4DecryptCBC(SmCryptor.sm4EncryptCBC(TEXT, keyAndIv), keyAndIv)));
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        BigInteger d = new BigInteger(1, random(32)).mod(curve.getN().subtract(BigInteger.ONE)).add(BigInteger.ONE);
        ECPoint q = curve.getG().multiply(d).normalize();
        byte[] privateKey = fixed(d.toByteArray());
        byte[] publicKey = new byte[64];
        System.arraycopy(fixed(q.getAffineXCoord().toBigInteger().toByteArray()), 0, publicKey, 0, 32);
        System.arraycopy(fixed(q.getAffineYCoord().toBigInteger().toByteArray()), 0, publicKey, 32, 32);
        byte[] sm2Sealed = SmCryptor.sm2Encrypt(TEXT, publicKey);
        print("SM2 encrypt: " + sm2Sealed.length + " bytes, decrypt: " + text(SmCryptor.sm2Decrypt(sm2Sealed, privateKey)));
        SmBase.Sm2Result parts = Sm2.sm2Encrypt(Arrays.copyOf(publicKey, 32), Arrays.copyOfRange(publicKey, 32, 64), TEXT);
        SmBase.SmResult joined = Sm2.sm2Decrypt(parts.c1, privateKey, parts.c2, parts.c3);
        print("SM2 C1/C2/C3: ret " + parts.ret + ", decrypt ret " + joined.ret + ": " + text(joined.data));
        print("SM2 with a wrong private key: " + text(SmCryptor.sm2Decrypt(sm2Sealed, random(32))));
        // the file downloader, on a file of the start command's web server
        String name = rest.trim().isEmpty() ? "example.txt" : rest.trim();
        File dir = new File(app.getFilesDir(), "example-downloads");
        FileDownloader.get().download(new DownloadConfig(AppHost.web.getUrl() + name, dir.getPath(), name), new DownloadCallback() {
            public void onProgressOnUiThread(DownloadProgressInfo progressInfo) {
            }

            public void onFinishOnUiThread(DownloadInfo info) {
                try {
                    print("downloaded " + info.getUrl() + ": \"" + new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8).trim() + "\"");
                } catch (Exception e) {
                    print("downloaded, unreadable: " + e);
                }
            }

            public void onFinishOnThread(DownloadInfo info) {
            }

            public void onErrorOnUiThread(DownloadError error) {
                print("download failed: " + error);
            }

            public void onErrorOnThread(DownloadError error) {
            }
        });
        settle();
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    private static void print(String line) {
        System.out.println("example: " + line);
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /** A big-endian number in exactly 32 bytes. */
    private static byte[] fixed(byte[] number) {
        byte[] out = new byte[32];
        int n = Math.min(32, number.length);
        System.arraycopy(number, number.length - n, out, 32 - n, n);
        return out;
    }

    private static String text(byte[] data) {
        return data == null ? "null" : "\"" + new String(data, StandardCharsets.UTF_8) + "\"";
    }

    private static String base64(byte[] data) {
        return data == null ? "null" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
