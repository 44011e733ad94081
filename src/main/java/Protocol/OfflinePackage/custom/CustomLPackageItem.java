/*
 * One entry of the request's local package list, encoded on Jce tags 0 to 3, all optional; writeTo
 * omits the string when null and each int when zero, and readFrom reads the tags back in the same
 * order.
 */
package Protocol.OfflinePackage.custom;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CustomLPackageItem extends JceStruct {
    /*
     * 业务模块
     */
    public String strBid = "";

    /*
     * 业务模块id
     */
    public int bid = 0;

    /*
     * 服务端版本号
     */
    public int version = 0;

    /*
     * 本地版本号
     */
    public int localVersion = 0;

    public String toString() {
        return "CustomLPackageItem{" +
                "strBid='" + strBid + '\'' +
                ", bid=" + bid +
                ", version=" + version +
                ", localVersion=" + localVersion +
                '}';
    }

    /**
     * The int reads keep the current field value when their tag is missing; the string comes from
     * readString, which is given no default here.
     */
    public void readFrom(JceInputStream _is) {
        this.strBid = _is.readString(0, false);
        this.bid = _is.read(this.bid, 1, false);
        this.version = _is.read(this.version, 2, false);
        this.localVersion = _is.read(this.localVersion, 3, false);
    }

    /**
     * Only a null strBid is skipped, so an empty string is still sent; with bid 7 and version 0,
     * the output holds tag 0 and tag 1 only, and a reader sees version and localVersion as 0.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.strBid) {
            _os.write(this.strBid, 0);
        }

        if (0 != this.bid) {
            _os.write(this.bid, 1);
        }

        if (0 != this.version) {
            _os.write(this.version, 2);
        }

        if (0 != this.localVersion) {
            _os.write(this.localVersion, 3);
        }

    }

    public JceStruct newInit() {
        return new CustomLPackageItem();
    }
}
