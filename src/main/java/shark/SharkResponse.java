/*
 * Defines the JCE-encoded reply: a return code and subcode, a CommonInfo block, a list of
 * PendingPacket items, a message, a trace id and a timestamp on tags 0 to 6. readFrom treats every
 * tag as optional, and writeTo omits numeric fields that are zero and object fields that are null.
 * The static prototypes set up at the end tell the reader which struct and element types to
 * decode.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SharkResponse extends JceStruct {

    public int retCode = 0;

    public int subCode = 0;

    public Protocol.MCommon.CommonInfo common = null;
    public ArrayList<PendingPacket> items = null;

    public String message = "";

    public String traceId = "";

    public long timestamp = 0L;

    public SharkResponse() {
    }

    @Override
    public JceStruct newInit() {
        return new SharkResponse();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // No tag is required here, unlike PendingPacket whose type tag must be present.
        this.retCode = jceInputStream.read(this.retCode, 0, false);
        this.subCode = jceInputStream.read(this.subCode, 1, false);
        this.common = (Protocol.MCommon.CommonInfo) jceInputStream.read(defaultCommon, 2, false);
        // defaultItems holds one empty PendingPacket so that the list reader has an element type;
        // the raw cast then yields the decoded packets.
        this.items = (ArrayList) jceInputStream.read(defaultItems, 3, false);
        this.message = jceInputStream.readString(4, false);
        this.traceId = jceInputStream.readString(5, false);
        this.timestamp = jceInputStream.read(this.timestamp, 6, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // retCode and subCode are omitted when zero, so a reader falls back to its own default for
        // those tags.
        if (this.retCode != 0) {
            jceOutputStream.write(this.retCode, 0);
        }
        if (this.subCode != 0) {
            jceOutputStream.write(this.subCode, 1);
        }

        if (this.common != null) {
            jceOutputStream.write(this.common, 2);
        }

        if (this.items != null) {
            jceOutputStream.write(this.items, 3);
        }

        // message and traceId are written whenever they are non-null, so an empty string still
        // occupies tags 4 and 5.
        if (this.message != null) {
            jceOutputStream.write(this.message, 4);
        }

        if (this.traceId != null) {
            jceOutputStream.write(this.traceId, 5);
        }

        if (this.timestamp != 0L) {
            jceOutputStream.write(this.timestamp, 6);
        }

    }

    public static Protocol.MCommon.CommonInfo defaultCommon = new Protocol.MCommon.CommonInfo();
    public static ArrayList<PendingPacket> defaultItems = new ArrayList<>();

    static {
        PendingPacket item = new PendingPacket();
        defaultItems.add(item);
    }
}
