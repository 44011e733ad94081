/*
 * Pairs an integer flag at tag 0 with a byte array at tag 1; both are required on read and written
 * unconditionally, unlike the optional array in VendorBlob.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VendorPayload extends JceStruct {
    /**
     * Static one-byte prototype marking tag 1 as a byte array for the stream.
     */
    public static byte[] cache_data;

    public int flag = 0;
    public byte[] data = null;

    public JceStruct newInit() {
        return new VendorPayload();
    }

    public void readFrom(JceInputStream _is) {
        this.flag = _is.read(this.flag, 0, true);
        this.data = _is.read(cache_data, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.flag, 0);
        _os.write(this.data, 1);
    }

    static {
        cache_data = new byte[1];
        cache_data[0] = 0;
    }
}
