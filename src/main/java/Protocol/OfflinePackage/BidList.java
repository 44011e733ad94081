/*
 * Wraps an optional list of bid strings at JCE tag 0; writeTo emits the list only when it is
 * non-null.
 */
package Protocol.OfflinePackage;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BidList extends JceStruct {
    /**
     * Single-element static prototype holding an empty string, which tells the stream that the
     * list elements at tag 0 are strings.
     */
    public static ArrayList<String> cache_bidList = new ArrayList();

    public JceStruct newInit() {
        return new BidList();
    }

    public ArrayList<String> bidList = null;

    static {
        cache_bidList.add("");
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream _is) {
        this.bidList = (ArrayList) _is.read(cache_bidList, 0, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream _os) {
        ArrayList<String> bidList = this.bidList;
        if (bidList != null) {
            _os.write(bidList, 0);
        }
    }
}
