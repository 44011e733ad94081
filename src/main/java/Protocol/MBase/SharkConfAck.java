/*
 * Pairs a hash at tag 0 with an optional ScSecret at tag 1. readFrom decodes the secret using the
 * shared cache_info as its type template, and writeTo omits the secret when it is null.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import shark.ScSecret;

/**
 * Ack of SCSharkConf (cmd 1101).
 */
public final class SharkConfAck extends JceStruct {
    public static ScSecret cache_info = new ScSecret();

    public int hash = 0;
    public ScSecret info = null;

    public JceStruct newInit() {
        return new SharkConfAck();
    }

    public void readFrom(JceInputStream _is) {
        this.hash = _is.read(this.hash, 0, false);
        this.info = (ScSecret) _is.read(cache_info, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.hash, 0);
        if (this.info != null) {
            _os.write(this.info, 1);
        }
    }
}
