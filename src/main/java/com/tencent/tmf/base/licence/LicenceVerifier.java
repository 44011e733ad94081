/*
 * Checks the app against properties from a decrypted licence: the hex digest of the app's first
 * signing certificate must equal the licence's signature value, and the current time must be
 * before a fixed cutoff. checkSignature records its outcome in the public signatureValid field,
 * which starts false.
 */
package com.tencent.tmf.base.licence;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.utils.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class LicenceVerifier {

    private Properties properties;
    private Context context;
    private Logger logger = TMFBaseLoggerFactory.getLogger("", "");
    public boolean signatureValid = false;

    public LicenceVerifier(Context context, Properties props) {
        this.properties = props;
        this.context = context;
    }

    private String getPackageSignature(String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // Only the first signature is used; its bytes are parsed as a certificate whose
            // encoded form DigestUtils digests to upper-case hex.
            Signature sign = packageInfo.signatures[0];
            String sig = null;
            ByteArrayInputStream is = new ByteArrayInputStream(sign.toByteArray());
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("");
                X509Certificate cert = (X509Certificate) certificateFactory
                        .generateCertificate(is);
                sig = DigestUtils.digestToHex(cert.getEncoded());
                is.close();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A parse or stream failure is printed and yields null, which checkSignature treats as
            // a failed check.
            return sig;
        }
        return null;
    }

    public boolean checkSignature() {
        String packageName = context.getPackageName();
        String minSig = getPackageSignature(packageName);
        if (minSig == null) {
            logger.info("your signature is null");
            return false;
        }
        logger.info("your signature is " + minSig + " len:" + minSig.length());

        // The licence value is upper-cased and trimmed to match the DigestUtils output; when the
        // property is missing or empty the field is left unchanged, so the result stays false
        // unless it was set true earlier.
        if (!TextUtils.isEmpty(properties.getProperty("signature"))) {
            String licenceSig = properties.getProperty("signature").toUpperCase().trim();
            signatureValid = minSig.equals(licenceSig);
            logger.info("licence signature is " + licenceSig + " len:" + licenceSig.length());
        } else {
            logger.info("not get licence signature");
        }

        return signatureValid;
    }

    public long getExpirySeconds() {
        // The value is read as whole seconds; when absent it defaults to -1, and a non-numeric
        // value throws NumberFormatException.
        return Long.parseLong(properties.getProperty("expiry.seconds", "-1"));
    }

    public boolean isExpired() {
        logger.info("currentTimeMillis={}", System.currentTimeMillis());
        logger.info("licence expiryTime={}", DateUtils.formatYYMMDDHHMMSS(1628956800 * 1000L));
        // Compares the current milliseconds against the hard-coded cutoff scaled from seconds by
        // 1000; the long literal keeps the product from overflowing int.
        return System.currentTimeMillis() >= 1628956800 * 1000L;
    }
}
