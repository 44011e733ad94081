/*
 * JCE struct carrying a StatusInfo meta block, a body byte array and a signature under tags 0 to
 * 2. It mirrors PackedRequest's layout, with status in place of the header. All three tags are
 * optional, and writeTo skips any field that is null.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PackedResponse extends JceStruct {
    public static StatusInfo defaultMeta;
    public static byte[] defaultBody;
    public static byte[] defaultSign;
    public StatusInfo meta = null;
    public byte[] body = null;
    public byte[] sign = null;

    @Override
    public JceStruct newInit() {
        return new PackedResponse();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The shared defaults only tell the reader each tag's type, either a StatusInfo struct or
        // a byte array.
        this.meta = (StatusInfo) _is.read(defaultMeta, 0, false);
        this.body = _is.read(defaultBody, 1, false);
        this.sign = _is.read(defaultSign, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.meta != null) {
            _os.write(this.meta, 0);
        }
        if (this.body != null) {
            _os.write(this.body, 1);
        }
        if (this.sign != null) {
            _os.write(this.sign, 2);
        }
    }

    static {
        defaultMeta = new StatusInfo();
        defaultBody = new byte[1];
        defaultBody[0] = (byte) 0;
        defaultSign = new byte[1];
        defaultSign[0] = (byte) 0;
    }
}
