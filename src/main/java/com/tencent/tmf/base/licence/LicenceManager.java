/*
 * Loads an encrypted licence from the app assets once per process and answers whether it is valid.
 * The lazily created singleton decrypts the file in its constructor and wraps the resulting
 * properties in a LicenceVerifier, which does the signature and expiry checks. A missing or
 * unreadable asset makes getInstance throw a RuntimeException, while a decryption failure only
 * logs an error and leaves no verifier.
 */
package com.tencent.tmf.base.licence;

import android.content.res.AssetManager;
import android.util.Base64;

import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.interfaces.RSAPublicKey;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class LicenceManager {

    private Logger logger = TMFBaseLoggerFactory.getLogger("", "");
    private LicenceVerifier verifier;
    private static volatile LicenceManager instance;

    private LicenceManager() {
        loadLicence();
    }

    /**
     * Synchronized, so concurrent first calls construct and decrypt the licence only once.
     */
    public synchronized static LicenceManager getInstance() {
        if (instance == null) {
            instance = new LicenceManager();
        }
        return instance;
    }

    private byte[] readLicenceFile(int licIndex) {
        InputStream is = null;

        byte[] data;

        try {
            AssetManager assetManager = TMFBase.getContext().getAssets();

            // Index 0 maps to tmf-licence-x5.conf and any other n to licence<n>.conf, e.g. 2 gives
            // licence2.conf; loadLicence requests only index 0.
            String file = licIndex == 0 ? "tmf-licence-x5.conf" : "licence" + licIndex + ".conf";
            logger.info("loadLicence: " + file);
            is = assetManager.open(file);
            // Sizes the buffer from available() and fills it with a single read, which relies on
            // the whole asset being available at once.
            data = new byte[is.available()];
            is.read(data);
        } catch (IOException e) {
            // Any IOException, including a missing asset, becomes a RuntimeException that
            // loadLicence replaces with its own message.
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    private void loadLicence() {
        byte[] lic = null;
		try {
		    lic = readLicenceFile(0);
		} catch (RuntimeException e) {
		    //license 文件无效
		    throw new RuntimeException("loadLicence Invaild LicenceFile! Please contact TMF(Tencent Mobile Platform) group.");
		}
        if (lic == null) {
            //未找到授权文件
            throw new RuntimeException("Certification file is missing! Please contact TMF(Tencent Mobile Platform) group.");
        }

        byte[] decryptData = null;

        try {
            RSAPublicKey rsaPublicKey = (RSAPublicKey) javax.security.cert.X509Certificate.getInstance(Base64.decode("".getBytes(), Base64.DEFAULT)).getPublicKey();
            // The first 128 bytes are an RSA block, decrypted with the public key of an embedded
            // certificate to give the DES key, and the rest is DES ciphertext; with NoPadding the
            // rest must be a multiple of 8 bytes, e.g. a 1000-byte file leaves 872 bytes, 109
            // blocks, and a file shorter than 128 bytes fails in arraycopy.
            byte[] firstPartData = new byte[128];
            System.arraycopy(lic, 0, firstPartData, 0, 128);
            Cipher cipherRSA = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipherRSA.init(Cipher.DECRYPT_MODE, rsaPublicKey);
            byte[] desKey = cipherRSA.doFinal(firstPartData);

            byte[] data = new byte[lic.length - 128];
            System.arraycopy(lic, 128, data, 0, data.length);
            // DESKeySpec uses the first 8 bytes of the decrypted key and throws if fewer are
            // present.
            DESKeySpec dks = new DESKeySpec(desKey);

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);

            Cipher cipherDES = Cipher.getInstance("DES/ECB/NoPadding");
            cipherDES.init(Cipher.DECRYPT_MODE, secretKey);
            decryptData = cipherDES.doFinal(data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (decryptData == null) {
            logger.error("lic dec fail");
            // Returning here leaves verifier null, so getExpiryTime reports -1.
            return;
        }
        ByteArrayInputStream is = new ByteArrayInputStream(decryptData);
        Properties props = new Properties();
        try {
            // If loading fails partway, the verifier still gets whatever properties were read.
            props.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        verifier = new LicenceVerifier(TMFBase.getContext(), props);
    }

    public final boolean isLicenceValid() {
        // The signature is checked first; a mismatch returns false without checking expiry.
        if (!verifier.checkSignature()) {
            logger.error("signature not match");
            return false;
        }
        if (verifier.isExpired()) {
            logger.error("licence is expiry");
            return false;
        }
        return true;
    }

    public long getExpiryTime() {
        if (verifier != null) {
            return verifier.getExpirySeconds();
        }
        logger.error("getExpiryTime, lic is null");
        return -1;
    }
}
