/*
 * JCE struct carrying a version, an asymmetric algorithm id, a key id and an encrypted byte block
 * at tags 0 to 3, in that order for both reading and writing.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Session key request: the random key encrypted with the server key keyId.
 */
public final class CsSecret extends JceStruct {
    /**
     * One-byte sample that tells the JCE reader tag 3 is a byte array; it is static and shared.
     */
    public static byte[] cache_encrypted = new byte[]{0};

    public int version = 0;
    public int asymmetricAlgo = 0;
    public String keyId = "";
    public byte[] encrypted = null;

    public JceStruct newInit() {
        return new CsSecret();
    }

    public void readFrom(JceInputStream _is) {
        this.version = _is.read(this.version, 0, false);
        this.asymmetricAlgo = _is.read(this.asymmetricAlgo, 1, false);
        this.keyId = _is.readString(2, false);
        this.encrypted = _is.read(cache_encrypted, 3, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.version, 0);
        _os.write(this.asymmetricAlgo, 1);
        // A null string or a null array is left out instead of written, so the reader sees that
        // tag as absent; both ints are always written.
        if (this.keyId != null) {
            _os.write(this.keyId, 2);
        }
        if (this.encrypted != null) {
            _os.write(this.encrypted, 3);
        }
    }
}
