/*
 * Checks whether fingerprint authentication can be used and, if so, starts it with a cipher bound
 * to a key that only works after the user authenticates. checkFingerprint runs first: each failure
 * is reported to the web page's JS callback, and the method returns whether the flow may go on.
 * initKey then stores the caller's callback and generates the key. It passes the keystore to
 * initCipher, which builds a cipher and hands it to showFingerPrintDialog to start the scan. The
 * CancellationSignal created there is kept in a field so that cancelKey can stop that scan.
 */
package com.tencent.core.helper;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.util.ApplicationUtils;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintHelper {
    /**
     * Replaced on each showFingerPrintDialog call, so cancelKey reaches only the latest scan and
     * does nothing before the first one.
     */
    private CancellationSignal cancellationSignal;
    private static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * Messages sent to the web page with error code -1 by checkFingerprint.
     */
    public static final String ERR_1 = "您的系统版本过低，不支持指纹功能";
    public static final String ERR_2 = "您的手机不支持指纹功能";
    public static final String ERR_3 = "您尚未添加指纹";
    private FingerprintManagerCompat.AuthenticationCallback authenticationCallback;


    /**
     * 检测是否支持用户的指纹功能
     */
    public boolean checkFingerprint(BaseActivity activity, BaseWebView webView, String callback) {
        // The checks run in a fixed order and the first failure sends its message and returns
        // false; true is returned only when all four pass, and then no JS is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, ERR_1), "null");
            return false;
        }
        KeyguardManager mKeyguardManager = activity.getSystemService(KeyguardManager.class);
        FingerprintManagerCompat mFingerprintManager = FingerprintManagerCompat.from(activity);
        if (!mFingerprintManager.isHardwareDetected()) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, ERR_1), "null");
            return false;
        }
        // When no KeyguardManager is available, this lock-screen check is skipped rather than
        // failed.
        if (mKeyguardManager != null && !mKeyguardManager.isKeyguardSecure()) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, ERR_2), "null");
            return false;
        }
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, ERR_3), "null");
            return false;
        }

        return true;
    }

    public void cancelKey() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void initKey(FingerprintManagerCompat.AuthenticationCallback authenticationCallback) {
        // Stored before the key is built because showFingerPrintDialog reads this field, not the
        // parameter.
        this.authenticationCallback = authenticationCallback;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Requiring user authentication means the key can be used only after a successful
            // scan; the CBC mode and PKCS7 padding must match the transformation built in
            // initCipher.
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
            initCipher(keyStore);
        } catch (Exception e) {
            // Any failure here or in initCipher is printed and swallowed, so no scan starts and
            // the callback is never invoked.
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher(KeyStore keyStore) {
        try {
            // AndroidKeyStore entries take no password, so null is passed.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The initialised cipher is wrapped in a CryptoObject so that the authentication
            // result carries it back to the callback.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showFingerPrintDialog(Cipher cipher) {
        FingerprintManagerCompat mFingerprintManager =
                FingerprintManagerCompat.from(ApplicationUtils.getContext());
        // Flags are 0, and the new signal is assigned to the field within this call so that
        // cancelKey can reach it.
        mFingerprintManager.authenticate(new FingerprintManagerCompat.CryptoObject(cipher),
                0,
                cancellationSignal = new CancellationSignal(), authenticationCallback, null);
    }
}
