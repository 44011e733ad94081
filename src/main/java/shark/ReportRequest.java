/*
 * JCE struct for one report record under tags 0 to 10: type, flags, sequence, version, result
 * code, a byte payload, an ExtraInfo block, a signature, a retry count, a message and a string
 * map. Type is the only tag read as required. Type and version are written even when 0, while
 * every other field is left out when it is 0 or null.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class ReportRequest extends JceStruct {
    public static byte[] emptyPayload;
    public static ExtraInfo defaultExtra;
    public static byte[] emptySign;
    public static Map<String, String> defaultAttributes;
    public int type = 0;
    public int flags = 0;
    public int seq = 0;
    public int version = 0;
    public int resultCode = 0;
    public byte[] payload = null;
    public ExtraInfo extra = null;
    public byte[] sign = null;
    public int retry = 0;
    public String message = "";
    public Map<String, String> attributes = null;

    @Override
    public JceStruct newInit() {
        return new ReportRequest();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Reading type as required means a stream without tag 0 fails to decode. The other tags
        // fall back to the current field value or a prototype instead.
        this.type = _is.read(this.type, 0, true);
        this.flags = _is.read(this.flags, 1, false);
        this.seq = _is.read(this.seq, 2, false);
        this.version = _is.read(this.version, 3, false);
        this.resultCode = _is.read(this.resultCode, 4, false);
        this.payload = _is.read(emptyPayload, 5, false);
        this.extra = (ExtraInfo) _is.read(defaultExtra, 6, false);
        this.sign = _is.read(emptySign, 7, false);
        this.retry = _is.read(this.retry, 8, false);
        this.message = _is.readString(9, false);
        this.attributes = (Map) _is.read(defaultAttributes, 10, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        if (this.flags != 0) {
            _os.write(this.flags, 1);
        }
        if (this.seq != 0) {
            _os.write(this.seq, 2);
        }
        // version has no zero check, so tag 3 is always present in the output. It is optional on
        // reading, so a stream without it leaves version at 0.
        _os.write(this.version, 3);
        if (this.resultCode != 0) {
            _os.write(this.resultCode, 4);
        }
        if (this.payload != null) {
            _os.write(this.payload, 5);
        }
        if (this.extra != null) {
            _os.write(this.extra, 6);
        }
        if (this.sign != null) {
            _os.write(this.sign, 7);
        }
        if (this.retry != 0) {
            _os.write(this.retry, 8);
        }
        if (this.message != null) {
            _os.write(this.message, 9);
        }
        if (this.attributes != null) {
            _os.write(this.attributes, 10);
        }
    }

    static {
        emptyPayload = new byte[1];
        emptyPayload[0] = (byte) 0;
        defaultExtra = new ExtraInfo();
        emptySign = new byte[1];
        emptySign[0] = (byte) 0;
        defaultAttributes = new HashMap();
        defaultAttributes.put("", "");
    }
}
