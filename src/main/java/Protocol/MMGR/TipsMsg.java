/*
 * Describes one tips message as a JCE struct with optional tags 0 to 14: ids, text, a string map,
 * an hour range, a jump type with url, an expiry, a raw byte payload, a command and a silent flag.
 * readFrom fills numeric fields from the stream and keeps their current values for absent tags.
 * writeTo omits fields still at their defaults, with the exception of isSilentPush. The static
 * prototypes must exist before readFrom runs, because they tell the stream the map and byte-array
 * types.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class TipsMsg extends JceStruct {
    /**
     * Shared by all instances; the static block sets it to a one-entry String-to-String map used
     * only to give the stream its key and value types.
     */
    public static Map<String, String> cache_keyValueMap;
    public static byte[] cache_data;
    public boolean isSilentPush = false;
    public int cmd = 0;
    public byte[] data = null;
    public String id = "";
    public long seqno = 0;
    public int bid = 0;
    public long notifyId = 0;
    public String title = "";
    public String content = "";
    public Map<String, String> keyValueMap = null;
    public int dayStartHour = 0;
    /**
     * Its default is 23 rather than 0, and writeTo compares against 23 to decide whether to send
     * it.
     */
    public int dayEndHour = 23;
    /**
     * The default 0 equals EJT_NONE in EJumpType.
     */
    public int jumpType = 0;
    public String url = "";
    public long expiredTime = 0;

    @Override
    public JceStruct newInit() {
        return new TipsMsg();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Fields are read by tag number, 0 through 14, in ascending order, regardless of the order
        // they are declared in.
        this.id = jceInputStream.readString(0, false);
        this.seqno = jceInputStream.read(this.seqno, 1, false);
        this.bid = jceInputStream.read(this.bid, 2, false);
        this.notifyId = jceInputStream.read(this.notifyId, 3, false);
        this.title = jceInputStream.readString(4, false);
        this.content = jceInputStream.readString(5, false);
        this.keyValueMap = (Map) jceInputStream.read(cache_keyValueMap, 6, false);
        this.dayStartHour = jceInputStream.read(this.dayStartHour, 7, false);
        this.dayEndHour = jceInputStream.read(this.dayEndHour, 8, false);
        this.jumpType = jceInputStream.read(this.jumpType, 9, false);
        this.url = jceInputStream.readString(10, false);
        this.expiredTime = jceInputStream.read(this.expiredTime, 11, false);
        // cache_data only tells the stream that tag 12 is a byte array.
        this.data = jceInputStream.read(cache_data, 12, false);
        this.cmd = jceInputStream.read(this.cmd, 13, false);
        this.isSilentPush = jceInputStream.read(this.isSilentPush, 14, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.id != null) {
            jceOutputStream.write(this.id, 0);
        }
        if (this.seqno != 0) {
            jceOutputStream.write(this.seqno, 1);
        }
        if (this.bid != 0) {
            jceOutputStream.write(this.bid, 2);
        }
        if (this.notifyId != 0) {
            jceOutputStream.write(this.notifyId, 3);
        }
        if (this.title != null) {
            jceOutputStream.write(this.title, 4);
        }
        if (this.content != null) {
            jceOutputStream.write(this.content, 5);
        }
        if (this.keyValueMap != null) {
            jceOutputStream.write(this.keyValueMap, 6);
        }
        if (this.dayStartHour != 0) {
            jceOutputStream.write(this.dayStartHour, 7);
        }
        // A message with dayEndHour 23 sends no tag 8; a fresh reader then keeps its own default
        // of 23. A value of 20 would be sent explicitly.
        if (this.dayEndHour != 23) {
            jceOutputStream.write(this.dayEndHour, 8);
        }
        if (this.jumpType != 0) {
            jceOutputStream.write(this.jumpType, 9);
        }
        if (this.url != null) {
            jceOutputStream.write(this.url, 10);
        }
        if (this.expiredTime != 0) {
            jceOutputStream.write(this.expiredTime, 11);
        }
        if (this.data != null) {
            jceOutputStream.write(this.data, 12);
        }
        if (this.cmd != 0) {
            jceOutputStream.write(this.cmd, 13);
        }
        // isSilentPush is always written, so false also appears on the wire.
        jceOutputStream.write(this.isSilentPush, 14);
    }

    static {
        // This static block runs at class initialization, before any readFrom call, even though it
        // appears after the methods.
        cache_keyValueMap = new HashMap<>();
        cache_keyValueMap.put("", "");
        cache_data = new byte[1];
        cache_data[0] = (byte) 0;
    }
}
