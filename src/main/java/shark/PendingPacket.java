/*
 * Defines the JCE-encoded packet record with eight tagged fields: type, flag, level, payload
 * bytes, a TimestampStruct, sign bytes, version and a string map. readFrom decodes tags 0 to 7,
 * where only tag 0 is required, and writeTo encodes them in the same order. The static defaults
 * built in the static block are passed to the reader as type prototypes. SharkResponse carries a
 * list of these, and SharkNetChannel.logPacketResults uses type as the command id and flag as the
 * sequence number.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Packet.
 */
public final class PendingPacket extends JceStruct {

    public int type = 0;
    public int flag = 0;
    public int level = 0;
    public byte[] payload = null;
    public TimestampStruct info = null;
    public byte[] sign = null;
    public int version = 0;
    public Map<String, String> extra = null;

    public PendingPacket() {
    }

    @Override
    public JceStruct newInit() {
        // JCE calls this to obtain a blank instance of the same struct when it decodes one.
        return new PendingPacket();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is required, so decoding throws if type is missing; the other numeric fields keep
        // their current value when their tag is absent.
        this.type = jceInputStream.read(this.type, 0, true);
        this.flag = jceInputStream.read(this.flag, 1, false);
        this.level = jceInputStream.read(this.level, 2, false);
        // The static default objects are passed as prototypes that tell the reader which type to
        // decode at tags 3, 4, 5 and 7.
        this.payload = jceInputStream.read(defaultBytes, 3, false);
        this.info = (TimestampStruct) jceInputStream.read(defaultInfo, 4, false);
        this.sign = jceInputStream.read(defaultKey, 5, false);
        this.version = jceInputStream.read(this.version, 6, false);
        this.extra = (Map<String, String>) jceInputStream.read(defaultExt, 7, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.type, 0);
        // Fields still at 0 or null are left off the wire, so a reader sees their tags as absent;
        // type is the only field written unconditionally.
        if (this.flag != 0) {
            jceOutputStream.write(this.flag, 1);
        }

        if (this.level != 0) {
            jceOutputStream.write(this.level, 2);
        }

        if (this.payload != null) {
            jceOutputStream.write(this.payload, 3);
        }

        if (this.info != null) {
            jceOutputStream.write(this.info, 4);
        }

        if (this.sign != null) {
            jceOutputStream.write(this.sign, 5);
        }

        if (this.version != 0) {
            jceOutputStream.write(this.version, 6);
        }

        if (this.extra != null) {
            jceOutputStream.write(this.extra, 7);
        }

    }


    public static byte[] defaultBytes = null;
    public static TimestampStruct defaultInfo = new TimestampStruct();

    public static byte[] defaultKey = null;
    public static Map<String, String> defaultExt = null;

    static {
        // The one-element arrays and the one-entry map give the JCE reader an element, key and
        // value type to decode against.
        defaultBytes = new byte[1];
        defaultBytes[0] = 0;
        defaultKey = new byte[1];
        defaultKey[0] = 0;
        defaultExt = new HashMap<>();
        defaultExt.put("", "");
    }
}
