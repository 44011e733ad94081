/*
 * Response carrying a result code and the list of offline packages to update, on Jce tags 0 and 1.
 * retCode is required on read and always written; the list is optional, written only when
 * non-null, and decoded through the static template list whose single NewUpdateItem sets the
 * element type.
 */
package Protocol.OfflinePackage.newpush;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NewSCOfflinePackage extends JceStruct {
    /**
     * 结果码
     */
    public int retCode = 0;

    /**
     * 离线包更新列表
     */
    public ArrayList<NewUpdateItem> offlinePackageList = null;

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(this.retCode, 0, true);
        this.offlinePackageList = (ArrayList) _is.read(cache_offlinePackageList, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.retCode, 0);
        if (null != this.offlinePackageList) {
            _os.write(this.offlinePackageList, 1);
        }

    }

    /**
     * Seeded in the static block with one NewUpdateItem so the list read at tag 1 has a sample
     * element.
     */
    public static ArrayList<NewUpdateItem> cache_offlinePackageList = new ArrayList<NewUpdateItem>();

    static {
        NewUpdateItem item = new NewUpdateItem();
        cache_offlinePackageList.add(item);
    }

    public JceStruct newInit() {
        return new NewSCOfflinePackage();
    }
}
