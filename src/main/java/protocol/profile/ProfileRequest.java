/*
 * Fields travel under JCE tags 0 to 3 in declaration order, and readFrom and writeTo must keep
 * those tags in step. Reads are optional, and a null records list is left out on write. The static
 * list only supplies the element type for tag 2.
 */
package protocol.profile;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Profile upload (cmd 30): records are JCE-encoded entries.
 */
public final class ProfileRequest extends JceStruct {
    /**
     * Shared by all instances and read only as a type template for tag 2.
     */
    public static ArrayList<byte[]> cache_records = new ArrayList<byte[]>();

    static {
        // The single one-byte element tells the reader that each list entry is a byte array.
        cache_records.add(new byte[]{0});
    }

    public int profileId = 0;
    public int actionId = 0;
    public ArrayList<byte[]> records = null;
    public int tryCount = 0;

    public JceStruct newInit() {
        return new ProfileRequest();
    }

    public void readFrom(JceInputStream _is) {
        this.profileId = _is.read(this.profileId, 0, false);
        this.actionId = _is.read(this.actionId, 1, false);
        // The cast is unchecked; it relies on tag 2 holding a list of byte arrays.
        this.records = (ArrayList<byte[]>) _is.read(cache_records, 2, false);
        this.tryCount = _is.read(this.tryCount, 3, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.profileId, 0);
        _os.write(this.actionId, 1);
        if (this.records != null) {
            _os.write(this.records, 2);
        }
        _os.write(this.tryCount, 3);
    }
}
