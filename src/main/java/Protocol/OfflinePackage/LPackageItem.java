/*
 * Identifies one package by a string bid, an integer bid and a version at optional tags 0 to 2.
 * writeTo skips a null strBid and any integer that is zero.
 */
package Protocol.OfflinePackage;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LPackageItem extends JceStruct {
    public JceStruct newInit() {
        return new LPackageItem();
    }

    public int bid = 0;
    public int version = 0;
    public String strBid = "";

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream _is) {
        this.strBid = _is.readString(0, false);
        this.bid = _is.read(this.bid, 1, false);
        this.version = _is.read(this.version, 2, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public String toString() {
        return "LPackageItem{strBid='" + this.strBid + "', bid=" + this.bid + ", version=" + this.version + "}";
    }

    /**
     * Example: strBid "" with bid 0 and version 3 writes tags 0 and 2. Reading that back leaves
     * bid at its current value, because tag 1 is absent.
     */
    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream _os) {
        String strBid = this.strBid;
        if (strBid != null) {
            _os.write(strBid, 0);
        }
        int bid = this.bid;
        if (bid != 0) {
            _os.write(bid, 1);
        }
        int version = this.version;
        if (version != 0) {
            _os.write(version, 2);
        }
    }
}
