// Stand-in for the SM2/SM4 native library of com.tencent.tmf.gm (its .so is not in the project), written from its
// callers Sm2 and Sm4, on BouncyCastle; the methods are those that Sm2 and Sm4 declared native. SM4 pads with
// PKCS#7. SM2 ciphertext is C1C3C2, C1 being the 64 bytes x||y. Each returns 0 on success and -1 on failure.
package com.tencent.tmf.gm;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

final class SmNative {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    static int doSm4EncryptECB(byte[] key, byte[] in, AtomicReference<byte[]> output) {
        return sm4(true, key, null, in, output);
    }

    static int doSm4DecryptECB(byte[] key, byte[] in, AtomicReference<byte[]> output) {
        return sm4(false, key, null, in, output);
    }

    static int doSm4EncryptCBC(byte[] key, byte[] iv, byte[] in, AtomicReference<byte[]> output) {
        return sm4(true, key, iv, in, output);
    }

    static int doSm4DecryptCBC(byte[] key, byte[] iv, byte[] in, AtomicReference<byte[]> output) {
        return sm4(false, key, iv, in, output);
    }

    static int doSm2Encrypt2(byte[] pubKeyX, byte[] pubKeyY, byte[] input, AtomicReference<byte[]> output) {
        output.set(sm2Encrypt(pubKeyX, pubKeyY, input));
        return output.get() == null ? -1 : 0;
    }

    static int doSm2Decrypt2(byte[] input, byte[] privateKey, AtomicReference<byte[]> output) {
        output.set(sm2Decrypt(input, privateKey));
        return output.get() == null ? -1 : 0;
    }

    static int doSm2Encrypt(byte[] pubKeyX, byte[] pubKeyY, byte[] input, AtomicReference<byte[]> c1,
                            AtomicReference<byte[]> c3, AtomicReference<byte[]> c2) {
        byte[] out = sm2Encrypt(pubKeyX, pubKeyY, input);
        if (out == null) {
            return -1;
        }
        c1.set(Arrays.copyOf(out, 64));
        c3.set(Arrays.copyOfRange(out, 64, 96));
        c2.set(Arrays.copyOfRange(out, 96, out.length));
        return 0;
    }

    static int doSm2Decrypt(byte[] c1, byte[] privateKey, byte[] c2, byte[] c3, AtomicReference<byte[]> output) {
        byte[] in = Arrays.copyOf(c1, c1.length + c3.length + c2.length);
        System.arraycopy(c3, 0, in, c1.length, c3.length);
        System.arraycopy(c2, 0, in, c1.length + c3.length, c2.length);
        return doSm2Decrypt2(in, privateKey, output);
    }

    private static int sm4(boolean encrypt, byte[] key, byte[] iv, byte[] in, AtomicReference<byte[]> output) {
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                    iv == null ? new SM4Engine() : CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
            cipher.init(encrypt, iv == null ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int n = cipher.processBytes(in, 0, in.length, out, 0);
            n += cipher.doFinal(out, n);
            output.set(Arrays.copyOf(out, n));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static byte[] sm2Encrypt(byte[] pubKeyX, byte[] pubKeyY, byte[] in) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(CURVE.getCurve().createPoint(
                    new BigInteger(1, pubKeyX), new BigInteger(1, pubKeyY)), DOMAIN), new SecureRandom()));
            byte[] out = engine.processBlock(in, 0, in.length);
            return Arrays.copyOfRange(out, 1, out.length); // drops the 0x04 point prefix
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sm2Decrypt(byte[] in, byte[] privateKey) {
        try {
            byte[] data = new byte[in.length + 1];
            data[0] = 4;
            System.arraycopy(in, 0, data, 1, in.length);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN));
            return engine.processBlock(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }
}
