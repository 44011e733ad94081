/*
 * Holds a request built from reqType, three integer options and a list of LPackageItem entries.
 * reqType at tag 0 is required and always written, while tags 1 to 4 are optional. Integer options
 * equal to zero are never written. This round-trips because readFrom passes each current value as
 * the default for an absent integer tag.
 */
package Protocol.OfflinePackage;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSOfflinePackage extends JceStruct {
    /**
     * Static prototype list holding one empty LPackageItem, so the stream decodes the elements at
     * tag 4 as that type.
     */
    public static ArrayList<LPackageItem> cache_itemList = new ArrayList();

    public JceStruct newInit() {
        return new CSOfflinePackage();
    }

    public int reqType = 0;
    public int reqSource = 0;
    public int bsdiff = 0;
    public int compressTwice = 0;
    public ArrayList<LPackageItem> itemList = null;

    static {
        cache_itemList.add(new LPackageItem());
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream _is) {
        this.reqType = _is.read(this.reqType, 0, true);
        this.reqSource = _is.read(this.reqSource, 1, false);
        this.bsdiff = _is.read(this.bsdiff, 2, false);
        this.compressTwice = _is.read(this.compressTwice, 3, false);
        this.itemList = (ArrayList) _is.read(cache_itemList, 4, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public String toString() {
        return "CSOfflinePackage{reqType=" + this.reqType + ", reqSource=" + this.reqSource + ", bsdiff=" + this.bsdiff + ", compressTwice=" + this.compressTwice + ", itemList=" + this.itemList + "}";
    }

    /**
     * Example: with reqType 1, bsdiff 1 and the rest zero or null, only tags 0 and 2 are written.
     */
    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream _os) {
        _os.write(this.reqType, 0);
        int reqSource = this.reqSource;
        if (reqSource != 0) {
            _os.write(reqSource, 1);
        }
        int bsdiff = this.bsdiff;
        if (bsdiff != 0) {
            _os.write(bsdiff, 2);
        }
        int compressTwice = this.compressTwice;
        if (compressTwice != 0) {
            _os.write(compressTwice, 3);
        }
        ArrayList<LPackageItem> itemList = this.itemList;
        if (itemList != null) {
            _os.write(itemList, 4);
        }
    }
}
