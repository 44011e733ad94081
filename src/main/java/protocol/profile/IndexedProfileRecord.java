/*
 * Fields travel under JCE tags 0 to 8 in declaration order, and readFrom and writeTo must use the
 * same tag for each field. Every read is optional and passes the field's current value, or a
 * template, as its fallback. On write, a null string or byte array is left out, so its tag is
 * absent on the wire.
 */
package protocol.profile;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One key-value profile entry; type says which value field is used (1 int, 2 long, 3 String, 4 bytes, 5 boolean, 6 short). timestamp is in seconds.
 */
public final class IndexedProfileRecord extends JceStruct {
    /**
     * A template shared by all instances. It only tells the reader that tag 5 holds a byte array.
     */
    public static byte[] cache_bytesValue = new byte[]{0};

    public int key = 0;
    public int type = 0;
    public int intValue = 0;
    public long longValue = 0L;
    public String stringValue = "";
    public byte[] bytesValue = null;
    public boolean boolValue = false;
    public short shortValue = (short) 0;
    public long timestamp = 0L;

    /**
     * Gives the JCE library a fresh, empty instance to decode into.
     */
    public JceStruct newInit() {
        return new IndexedProfileRecord();
    }

    public void readFrom(JceInputStream _is) {
        this.key = _is.read(this.key, 0, false);
        this.type = _is.read(this.type, 1, false);
        this.intValue = _is.read(this.intValue, 2, false);
        this.longValue = _is.read(this.longValue, 3, false);
        this.stringValue = _is.readString(4, false);
        // Tag 5 is read with the shared template rather than the field's own value.
        this.bytesValue = _is.read(cache_bytesValue, 5, false);
        this.boolValue = _is.read(this.boolValue, 6, false);
        this.shortValue = _is.read(this.shortValue, 7, false);
        this.timestamp = _is.read(this.timestamp, 8, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.key, 0);
        _os.write(this.type, 1);
        _os.write(this.intValue, 2);
        _os.write(this.longValue, 3);
        // A null value skips tag 4 entirely; the other scalar tags are always written.
        if (this.stringValue != null) {
            _os.write(this.stringValue, 4);
        }
        if (this.bytesValue != null) {
            _os.write(this.bytesValue, 5);
        }
        _os.write(this.boolValue, 6);
        _os.write(this.shortValue, 7);
        _os.write(this.timestamp, 8);
    }
}
