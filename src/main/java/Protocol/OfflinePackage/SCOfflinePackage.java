/*
 * Carries a required return code at tag 0 and an optional list of UpdateItem entries at tag 1; the
 * list is written only when it is non-null.
 */
package Protocol.OfflinePackage;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCOfflinePackage extends JceStruct {
    /**
     * Static prototype list with one blank UpdateItem, so the stream knows the element type of tag
     * 1.
     */
    public static ArrayList<UpdateItem> cache_offlinePackageList = new ArrayList();

    public JceStruct newInit() {
        return new SCOfflinePackage();
    }

    public int retCode = 0;
    public ArrayList<UpdateItem> offlinePackageList = null;

    static {
        cache_offlinePackageList.add(new UpdateItem());
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream _is) {
        // retCode is required, so input lacking tag 0 cannot decode; the list may be absent.
        this.retCode = _is.read(this.retCode, 0, true);
        this.offlinePackageList = (ArrayList) _is.read(cache_offlinePackageList, 1, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream _os) {
        _os.write(this.retCode, 0);
        ArrayList<UpdateItem> offlinePackageList = this.offlinePackageList;
        if (offlinePackageList != null) {
            _os.write(offlinePackageList, 1);
        }
    }
}
