/*
 * JCE struct wrapping a header struct, a body byte array and a signature byte array under tags 0
 * to 2. Every field is optional on both sides: writeTo skips nulls, and readFrom reads each tag as
 * not required.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PackedRequest extends JceStruct {
    public static PackedHeader defaultHeader;
    public static byte[] defaultBody;
    public static byte[] defaultSign;
    public PackedHeader header = null;
    public byte[] body = null;
    public byte[] sign = null;

    @Override
    public JceStruct newInit() {
        return new PackedRequest();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.header = (PackedHeader) _is.read(defaultHeader, 0, false);
        // Passing the one-byte prototype selects the byte-array reader for tag 1. Its single zero
        // byte is only a type sample.
        this.body = _is.read(defaultBody, 1, false);
        this.sign = _is.read(defaultSign, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.header != null) {
            _os.write(this.header, 0);
        }
        if (this.body != null) {
            _os.write(this.body, 1);
        }
        if (this.sign != null) {
            _os.write(this.sign, 2);
        }
    }

    // Prototype values that tell the JCE reader which type each tag holds.
    static {
        defaultHeader = new PackedHeader();
        defaultBody = new byte[1];
        defaultBody[0] = (byte) 0;
        defaultSign = new byte[1];
        defaultSign[0] = (byte) 0;
    }
}
