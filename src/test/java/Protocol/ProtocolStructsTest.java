/*
 * Encodes protocol structs with a JCE output stream and decodes them with a JCE input stream, then
 * checks that each field comes back. Both streams are set to UTF-8. encode turns a struct into
 * bytes, and decode fills a fresh instance that the caller passes in. item and offlinePackage
 * build a two-item SCOfflinePackage whose second entry has non-ASCII text, large and negative
 * numbers and an empty key. The second test checks that decoding empty input, or a truncated copy
 * of a valid encoding, throws.
 */
package Protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import Protocol.MMGR.TipsMsg;
import Protocol.OfflinePackage.SCOfflinePackage;
import Protocol.OfflinePackage.UpdateItem;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** The protocol structs read back what they write, through the JCE streams, as the modules use them. */
public class ProtocolStructsTest {

    private static byte[] encode(JceStruct struct) {
        JceOutputStream out = new JceOutputStream();
        // encode and decode must set the same server encoding, or the non-ASCII strings would not
        // read back as they were written.
        out.setServerEncoding("UTF-8");
        struct.writeTo(out);
        return out.toByteArray();
    }

    /**
     * The caller supplies the target instance, which chooses the struct type, and gets the same
     * object back filled in. Passing a new instance means any unset field shows its constructor
     * default.
     */
    private static <T extends JceStruct> T decode(byte[] data, T struct) {
        JceInputStream in = new JceInputStream(data);
        in.setServerEncoding("UTF-8");
        struct.readFrom(in);
        return struct;
    }

    private static UpdateItem item(String bid, int version, String encryptKey) {
        UpdateItem item = new UpdateItem();
        item.strBid = bid;
        // bid and resCode are derived from version so that every field differs. For example,
        // version 1234567 gives bid 12345670 and resCode -1234567, which is what the first test
        // expects.
        item.bid = version * 10;
        item.version = version;
        item.url = "http://127.0.0.1/" + bid + ".zip";
        item.resCode = -version;
        item.encryptKey = encryptKey;
        return item;
    }

    private static SCOfflinePackage offlinePackage() {
        SCOfflinePackage sc = new SCOfflinePackage();
        sc.retCode = 7;
        sc.offlinePackageList = new ArrayList<>(Arrays.asList(item("main", 3, "k1"), item("中文", 1234567, "")));
        return sc;
    }

    @Test
    public void structsRoundTripFieldForField() {
        // nested list of structs, tags past 15, negative numbers, fields left at their defaults
        SCOfflinePackage back = decode(encode(offlinePackage()), new SCOfflinePackage());
        assertEquals(7, back.retCode);
        assertEquals(2, back.offlinePackageList.size());
        UpdateItem second = back.offlinePackageList.get(1);
        assertEquals("中文", second.strBid);
        assertEquals(12345670, second.bid);
        assertEquals(1234567, second.version);
        assertEquals("http://127.0.0.1/中文.zip", second.url);
        assertEquals(-1234567, second.resCode);
        assertEquals("", second.encryptKey);
        // md5 and fileSize are never assigned in item, so these checks read the values a decoded
        // struct holds when nothing was set.
        assertEquals("", second.md5);
        assertEquals(0, second.fileSize);
        assertEquals("k1", back.offlinePackageList.get(0).encryptKey);

        // an absent optional list stays null
        SCOfflinePackage empty = new SCOfflinePackage();
        empty.retCode = -1;
        SCOfflinePackage emptyBack = decode(encode(empty), new SCOfflinePackage());
        assertEquals(-1, emptyBack.retCode);
        assertNull(emptyBack.offlinePackageList);

        // map, byte[], long, boolean, and a default that differs from zero
        TipsMsg tips = new TipsMsg();
        tips.isSilentPush = true;
        tips.cmd = 10010;
        tips.data = new byte[]{1, 2, 3, -1};
        tips.id = "task-1";
        // 1L << 40 is 1099511627776, which is beyond the int range, so this value only survives if
        // seqno travels as a long.
        tips.seqno = 1L << 40;
        tips.title = "Title";
        tips.keyValueMap = new HashMap<>();
        tips.keyValueMap.put("url", "http://127.0.0.1/page");
        tips.keyValueMap.put("type", "1");
        TipsMsg tipsBack = decode(encode(tips), new TipsMsg());
        assertEquals(10010, tipsBack.cmd);
        assertArrayEquals(tips.data, tipsBack.data);
        assertEquals(1L << 40, tipsBack.seqno);
        assertEquals("Title", tipsBack.title);
        assertEquals(tips.keyValueMap, tipsBack.keyValueMap);
        assertEquals(23, tipsBack.dayEndHour);
        assertEquals(tips.isSilentPush, tipsBack.isSilentPush);
        assertEquals(tips.id, tipsBack.id);
    }

    @Test
    public void missingRequiredFieldAndTruncatedInputFail() {
        // retCode (tag 0) is required
        assertThrows(RuntimeException.class, () -> decode(new byte[0], new SCOfflinePackage()));
        byte[] full = encode(offlinePackage());
        // The cuts are after the first byte, at the middle and one byte short of the end. The
        // message names the cut that failed to throw.
        for (int cut : new int[]{1, full.length / 2, full.length - 1}) {
            byte[] part = Arrays.copyOf(full, cut);
            assertThrows("cut at " + cut, RuntimeException.class, () -> decode(part, new SCOfflinePackage()));
        }
        // The encoding must be longer than 40 bytes, so the three cut positions are distinct and
        // each falls inside the data.
        assertTrue(full.length > 40);
    }
}
