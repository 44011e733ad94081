/*
 * Checks an unpacked package directory in two stages. First, the raw bytes of verify.json are
 * checked against an RSA signature with SHA1withRSA. Second, each file that verify.json lists is
 * compared with its expected MD5. The signature file is looked up in a fixed order:
 * verify.signature with the built-in default key, otherwise a file named signature with the key
 * from the offline config. Every failure is logged through reportError with a small integer code
 * and turned into a false result rather than an exception. verifyDirectory is the entry point that
 * runs both stages in order.
 */
package app.offline;

import android.text.TextUtils;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.weboffline.api.OfflineConfig;
import com.tencent.tmf.weboffline.api.OfflineManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineSecurity {

    /**
     * Holds the last code passed to verifyDirectory; setVerifyCode stores "0" in place of null.
     */
    public static String verifyCode;
    public static Logger logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "OfflineSecurity");

    /**
     * Reads the stream to its end in 4096-byte chunks and turns each chunk into a String with the
     * platform default charset; the stream is left open for the caller to close.
     */
    public static String readString(InputStream in) throws IOException {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.append(new String(b, 0, n));
        }
        return out.toString();
    }

    /**
     * Only logs the code; nothing is thrown or stored, so callers must also return false
     * themselves.
     */
    public static void reportError(int errorCode) {
        logger.info("report errorCode={}", errorCode);
    }

    public static void setVerifyCode(String verifyCode) {
        OfflineSecurity.verifyCode = verifyCode == null ? "0" : verifyCode;
    }

    /**
     * Runs the MD5 stage only after the signature stage passes, so the file list in verify.json is
     * never acted on unless its bytes verified.
     */
    public static boolean verifyDirectory(String localStorageDir, String verifyCode) {
        setVerifyCode(verifyCode);
        if (verifyDirSignature(localStorageDir)) {
            return verifyFileMd5s(localStorageDir);
        }
        return false;
    }

    /**
     * Decodes the Base64 (flags 0) X.509 public key and checks sign against data with SHA1withRSA.
     * Any exception, such as malformed Base64 or key bytes, is reported as code 4 and yields false
     * instead of propagating.
     */
    public static boolean verifySignature(String pubKeyEncoded, byte[] data, byte[] sign) {
        try {
            byte[] cleartext = data;
            byte[] keyBytes = pubKeyEncoded.getBytes("UTF-8");
            keyBytes = android.util.Base64.decode(keyBytes, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Signature dsa = Signature.getInstance("SHA1withRSA");
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
            dsa.initVerify(pubKey);
            dsa.update(cleartext);
            return dsa.verify(sign);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(4);
        }
        return false;
    }

    /**
     * Returns true only when verify.json exists and a signature file validates its exact bytes; a
     * missing verify.json returns false with no report.
     */
    public static boolean verifyDirSignature(String localStorageDir) {
        FileInputStream fisJson = null;
        FileInputStream fisSign = null;
        try {
            File jsonFile = new File(localStorageDir + File.separator + "verify.json");
            if (!jsonFile.exists()) {
                return false;
            }
            fisJson = new FileInputStream(jsonFile);
            byte[] bytesJson = readBytes(fisJson);

            // 先尝试 verify.signature 签名文件
            File signFile = new File(localStorageDir + File.separator + "verify.signature");
            // verify.signature takes precedence: when it exists, its result is final and the
            // configured key and the file named signature are never consulted.
            if (signFile.exists()) {
                String pubKeyEncoded = PublicKeys.defaultKey;
                fisSign = new FileInputStream(signFile);
                byte[] bytesSign = readBytes(fisSign);
                return verifySignature(pubKeyEncoded, bytesJson, bytesSign);
            }

            // 再尝试 signature 签名文件，公钥取自配置
            signFile = new File(localStorageDir + File.separator + "signature");
            if (signFile.exists()) {
                // A null config or an empty configured key is reported as code 8.
                OfflineConfig config = OfflineManager.sConfig;
                String pubKeyEncoded = config != null ? config.getPublickKey() : null;
                if (TextUtils.isEmpty(pubKeyEncoded)) {
                    reportError(8);
                    return false;
                }
                fisSign = new FileInputStream(signFile);
                byte[] bytesSign = readBytes(fisSign);
                return verifySignature(pubKeyEncoded, bytesJson, bytesSign);
            }

            // 没有找到签名文件
            reportError(7);
            return false;
        } catch (FileNotFoundException e) {
            reportError(1);
            e.printStackTrace();
        } catch (IOException e) {
            reportError(2);
            e.printStackTrace();
        } finally {
            if (fisSign != null) {
                try {
                    fisSign.close();
                } catch (Exception ignored) {
                }
            }
            if (fisJson != null) {
                try {
                    fisJson.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Collects the whole stream into memory through a 4096-byte buffer; it does not close
     * inputStream, so callers close it in their own finally blocks.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byte[] result = byteBuffer.toByteArray();
        byteBuffer.close();
        return result;
    }

    /**
     * Reads verify.json as an object that maps each relative file name to its expected MD5. Each
     * value is compared with DataUtils.fileMd5 of localStorageDir/name by exact string equality,
     * so case and format must match that helper's output. The first mismatch returns false with
     * code 6, and an empty object returns true.
     */
    public static boolean verifyFileMd5s(String localStorageDir) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(localStorageDir + File.separator + "verify.json"));
            JSONObject jsonObject = new JSONObject(readString(fis));
            Iterator keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next().toString();
                String md5 = null;
                // A JSONException for one key is reported as code 5 and logged, then the loop
                // moves on to the next key instead of failing the directory.
                try {
                    md5 = jsonObject.getString(key);
                    if (md5.equals(DataUtils.fileMd5(localStorageDir + File.separator + key))) {
                    } else {
                        logger.info("check md5 fail fileName={}", key);
                        reportError(6);
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportError(5);
                    logger.info("JSONException key={}", key);
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            reportError(1);
            e.printStackTrace();
        } catch (JSONException e) {
            reportError(3);
            e.printStackTrace();
        } catch (IOException e) {
            reportError(2);
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}
