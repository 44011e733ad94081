/*
 * Manages the session secret used to encrypt traffic. On the first request with no cached
 * exchange, it generates a random key, encrypts it with the server's asymmetric public key,
 * serializes it as a CsSecret, and caches it with the random key for reuse. When the server
 * answers with an SCSecret, the session id is joined to the matching random key, saved to the
 * outlet, and broadcast within the app. When a key expires, both the live key and the cached
 * exchange can be cleared, so the next request generates a new one. The shared secretKey and
 * cachedPair are only read or written while holding lock.
 */
package shark;

import Protocol.MShark.SCSecret;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SecretKey;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkConfig;
import com.tencent.tmf.shark.api.SharkFactory;

import java.io.UnsupportedEncodingException;

public class SecretKeyManager {
    /**
     * Holds the random key together with its serialized CsSecret bytes. While it is non-null,
     * every request reuses the same exchange instead of generating a new key.
     */
    public Pair<String, byte[]> cachedPair;
    public final Object lock = new Object();

    public HttpConfig sharkContext;

    public SecretKey secretKey;

    public SecretKeyManager(Context context, HttpConfig sharkContext) {
        this.sharkContext = sharkContext;
        secretKey = new SecretKey();
        // The key persisted through the outlet is restored at construction, so a stored session
        // can be reused without a new exchange.
        loadSecretKey();
    }

    /**
     * Returns the random key and CsSecret bytes for a key exchange. It throws SharkException when
     * encryption or serialization yields nothing, and in that case neither the key nor the cache
     * is changed.
     */
    public Pair<String, byte[]> getSecretPair2(HttpConfig.RequestData requestData) throws SharkException {
        synchronized (lock) {
            if (this.cachedPair != null) {
                if (requestData.secretKey != null) {
                    if (requestData.secretKey.randomKey == null) {
                        Logger2.info("KeyManager", "[shark_debug]getSecretPair(), sharkSend.secretKey.randomKey == null! sharkSeq: " + requestData.seq);
                    }
                    // The request's key is given the cached random key, so the server reply for
                    // this request is matched against the key that was actually sent.
                    requestData.secretKey.randomKey = cachedPair.first;
                }
                return cachedPair;
            }
            SharkFactory.Builder builder = sharkContext.sharkHolder.builder;
            // The server type serves as the index that selects both the public key and its id from
            // the configuration.
            int asymmetricIndex = builder.serverType;
            SharkConfig config = builder.sharkOutlet.onGetSharkConfig();

            int algoCrypto = config.getASymmetricAlgorithm();

            String publicKey = config.getPublicKey(asymmetricIndex);
            String publicKeyId = config.getPublicKeyId(asymmetricIndex);

            String randomKey = CryptoUtil.randomString(16);

            CsSecret csSecret = new CsSecret();
            csSecret.version = 1;
            csSecret.asymmetricAlgo = algoCrypto;
            csSecret.keyId = publicKeyId;
            // An encoding failure is only logged here; the empty-result check after the log then
            // rejects a null or empty encrypted value.
            try {
                // android透传byte[]
                byte[] sharkRandomKey = HexUtil.stringToUtf8Bytes(randomKey);
                byte[] rsaPublicKey = parsePublicKey(algoCrypto, publicKey);
                csSecret.encrypted = AsymmetricCipher.encrypt(sharkRandomKey, rsaPublicKey, sharkContext.sharkHolder.getCryptor());
            } catch (UnsupportedEncodingException e) {
                Logger2.error("KeyManager", "[shark_e][secret_key]getSecretPair(), exception: " + e, e);
            }

            Logger2.info("KeyManager",
                    "[secret_key][shark_cryptor_type]getSecretPair(), 公钥加密新生成的随机密钥："
                            + "\nrandomKey\t\t\t: " + SecretKey.conv(randomKey)
                            + "\ncsSecret.ver\t\t: " + csSecret.version
                            + "\ncsSecret.eAlgo\t\t: " + asymmetricAlgoName(csSecret.asymmetricAlgo)
                            + "\ncsSecret.keyId\t\t: " + csSecret.keyId
                            + "\ncsSecret.enc\t\t: " + HexUtil.bytesToHex(csSecret.encrypted)
                            + "\npublicKey\t\t\t: " + publicKey
            );

            if (csSecret.encrypted == null || csSecret.encrypted.length == 0) {
                throw new SharkException("asymmetricEncrypt(), encrypted result is empty: " + csSecret.encrypted);
            }

            byte[] jceBytes = JceStructUtil.jceStructToUTF8ByteArray(csSecret);
            if (jceBytes == null || jceBytes.length == 0) {
                throw new SharkException("getSecret(), jce bytes of CSSecret is empty: " + jceBytes);
            }

            // 保存当前的key
            synchronized (lock) {
                this.secretKey.symmetricAlgo = sharkContext.sharkHolder.getSymmetricAlgorithm2();
                this.secretKey.randomKey = randomKey;
                this.secretKey.sessionId = null;
            }

            // 本次请求使用到的随机key
            requestData.secretKey = getSecretKeyCopy();

            // 缓存这次生成的公钥加密数据
            this.cachedPair = new Pair<>(randomKey, jceBytes);

            return cachedPair;
        }
    }

    /**
     * For 0, the key text is decoded and then Base64-decoded with default flags. For 1, exactly
     * 128 hex characters are required, which give 64 bytes. Any other value is decoded as plain
     * hex.
     */
    public static byte[] parsePublicKey(int algoCrypto, String publicKey) throws SharkException {
        // 0 = RSA
        if (algoCrypto == 0) {
            publicKey = AsymmetricCipher.decodePublicKey(publicKey);
            return Base64.decode(publicKey, 0);
        } else if (algoCrypto == 1) {
            // 1 = SM2
            if (publicKey == null || publicKey.length() != 128) {
                throw new SharkException("SM2 public key must be 128 chars! actually: " + publicKey);
            }
            return HexUtil.hexToBytes(publicKey);
        }
        return HexUtil.hexToBytes(publicKey);
    }

    public SecretKey getSecretKeyCopy() {
        synchronized (lock) {
            return SecretKey.copy(secretKey);
        }
    }

    /**
     * Returns null when the reply cannot be decoded, has no session id, or no random key can be
     * found. Otherwise it builds, saves and returns a key that pairs the server session id with
     * the random key used in the request.
     */
    public SecretKey parseScSecret(byte[] jceSecret, SecretKey reqK) {
        SCSecret scSecret = JceStructUtil.getJceStructInner(jceSecret, new SCSecret(), false);
        if (scSecret == null) {
            Logger2.warn("KeyManager", "[shark_e][secret_key_k] parseSCSecret(), decode SCSecret from jce got null!");
            return null;
        }

        if (TextUtils.isEmpty(scSecret.sessionId)) {
            Logger2.warn("KeyManager", "[shark_e][secret_key_k] parseSCSecret(), SCSecret.sessionId is empty: " + scSecret.sessionId);
            return null;
        }

        // 优先查找当前发包中的随机因子
        boolean isRandomKeyFoundFromReq = false;
        String randomKey;
        // Preferring the request's own key keeps the session tied to what was sent, even if
        // cachedPair has been replaced since.
        if (reqK != null && reqK.randomKey != null) {
            randomKey = reqK.randomKey;
            isRandomKeyFoundFromReq = true;
        } else {
            // 如果发包中没有，就找上一次生成的
            synchronized (lock) {
                if (this.cachedPair != null && this.cachedPair.first != null) {
                    randomKey = this.cachedPair.first;
                } else {
                    // 可以理解为异常情况
                    Logger2.warn("KeyManager", "[shark_e][secret_key_k] parseSCSecret(), cannot find randomKey for new sessionId: " + scSecret.sessionId);
                    return null;
                }
            }
        }

        Logger2.info("KeyManager",
                "[secret_key_k] parseSCSecret(): "
                        + "\nSCSecret.sessionId\t\t\t: " + scSecret.sessionId
                        + "\nSCSecret.expire_time\t\t: " + scSecret.expireTime
                        + "\nfor randomKey\t\t\t\t: " + SecretKey.conv(randomKey)
                        + "\nisRandomKeyFoundFromReq\t: " + isRandomKeyFoundFromReq
        );

        // 重新生成一个secretKey
        SecretKey sk = new SecretKey();
        sk.symmetricAlgo = sharkContext.sharkHolder.getSymmetricAlgorithm2();
        sk.randomKey = randomKey;
        sk.sessionId = scSecret.sessionId;

        saveSecretKey(sk);
        return sk;
    }

    /**
     * The fields are copied into the shared key under the lock. Persisting and broadcasting happen
     * after the lock is released, so outlet code never runs while the lock is held.
     */
    public final void saveSecretKey(SecretKey secretKey) {
        synchronized (lock) {
            this.secretKey.symmetricAlgo = secretKey.symmetricAlgo;
            this.secretKey.randomKey = secretKey.randomKey;
            this.secretKey.sessionId = secretKey.sessionId;
        }
        sharkContext.getOutlet().onSaveSecretKey(secretKey);
        broadcastSecretKey(Shark.getAppContext(), sharkContext.sharkHolder.builder.sharkPkg, 0, secretKey);
    }

    /**
     * Clears state only when the expired key's random key matches the current or cached one, so an
     * expiry reported for an older key leaves a newer key intact.
     */
    public void clearSecretKeyIfNeed2(SecretKey oldSecretKey, int sharkSeq) {
        if (oldSecretKey == null || TextUtils.isEmpty(oldSecretKey.randomKey)) {
            return;
        }

        boolean needExchange = false;

        synchronized (lock) {
            String currRandomKey = secretKey.randomKey;

            if (!TextUtils.isEmpty(currRandomKey)
                    && currRandomKey.equals(oldSecretKey.randomKey)) {
                Logger2.alert("KeyManager", "[shark_w][secret_key_k]clearSecretKeyIfNeed(), 过期的就是当前的密钥，清掉: "
                        + secretKey + " sharkSeq: " + sharkSeq);
                needExchange = true;
                secretKey.randomKey = null;
                secretKey.sessionId = null;
            }

            if (cachedPair != null && cachedPair.first != null
                    && cachedPair.first.equals(oldSecretKey.randomKey)) {
                Logger2.info("KeyManager", "[shark_w][secret_key_k]clearSecretKeyIfNeed(), 同时清除内存中的的缓存，使下次交换密钥时生成新的randomKey, " +
                        "清掉的randomKey为: " + SecretKey.conv(this.cachedPair.first) + " sharkSeq: " + sharkSeq);
                // Dropping the cache forces the next getSecretPair2 call to generate a fresh
                // random key instead of resending the expired one.
                this.cachedPair = null;
            }
        }

        // The outlet is notified outside the lock, and only when the live key was actually
        // cleared.
        if (needExchange) {
            sharkContext.getOutlet().onClearSecretKey(sharkContext.sharkHolder.getSymmetricAlgorithm2());
        }
    }

    public final void loadSecretKey() {
        SecretKey skFromOutLet = sharkContext.getOutlet().onGetSecretKey(sharkContext.sharkHolder.getSymmetricAlgorithm2());
        if (skFromOutLet != null) {
            synchronized (lock) {
                secretKey.symmetricAlgo = skFromOutLet.symmetricAlgo;
                secretKey.randomKey = skFromOutLet.randomKey;
                secretKey.sessionId = skFromOutLet.sessionId;
                Logger2.info("KeyManager", "[secret_key]load(), " + skFromOutLet);
            }
        } else {
            Logger2.info("KeyManager", "[secret_key]load(), no record!");
        }
    }

    /**
     * Sends an in-package broadcast whose action embeds the package name and which requires the
     * Shark permission. The key fields are attached only for result code 0 with a non-null key.
     * Any failure is logged and swallowed, so the caller is never interrupted.
     */
    public static void broadcastSecretKey(Context context, String sharkPkg, int resultCode, SecretKey secretKey) {
        try {
            Intent intent = new Intent(String.format("action.sk.got:%s", context.getPackageName()));
            intent.setPackage(context.getPackageName());
            intent.putExtra("k.s.p", sharkPkg);
            intent.putExtra("k.rc", resultCode);
            if (resultCode == 0 && secretKey != null) {
                intent.putExtra("k.sc.a", secretKey.symmetricAlgo);
                intent.putExtra("k.sc.k", secretKey.randomKey);
                intent.putExtra("k.sc.s", secretKey.sessionId);
            }
            context.sendBroadcast(intent, Shark.getPermissionString());
        } catch (Throwable e) {
            Logger2.error("KeyManager", "[shark_e][secret_key][shark_ipc]broadcastSecretKeyGot(): " + e, e);
        }
    }

    /**
     * Produces a log label such as "2=SM4"; unknown codes print as the bare number.
     */
    public static String symmetricAlgoName(int algorithm) {
        if (algorithm == 1) {
            return algorithm + "=XXTea";
        } else if (algorithm == 2) {
            return algorithm + "=SM4";
        }
        return algorithm + "";
    }

    public static String asymmetricAlgoName(int algorithm) {
        if (algorithm == 0) {
            return algorithm + "=RSA";
        } else if (algorithm == 1) {
            return algorithm + "=SM2";
        }
        return algorithm + "";
    }
}
