/*
 * Describes one package update across 18 optional JCE tags, numbered 0 to 17. It covers identity,
 * version, expiry, full-package and per-update download data, package type, paths, a result code
 * and a key string. readFrom and writeTo both follow tag order, which differs from the field
 * declaration order. A field's place on the wire is therefore fixed by its tag number, not by
 * where it is declared.
 */
package Protocol.OfflinePackage;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpdateItem extends JceStruct {
    public JceStruct newInit() {
        return new UpdateItem();
    }

    /**
     * Integer fields default to 0, and writeTo omits any that are 0, so a reader sees zero and
     * absent as the same.
     */
    public int bid = 0;
    public int version = 0;
    public int expire = 0;
    public int updateType = 0;
    public int fullPackageSize = 0;
    public int fullPackageCompressTwice = 0;
    public int fileSize = 0;
    public int compressTwice = 0;
    public int pkgType = 0;
    public int resCode = 0;
    /**
     * String fields default to empty rather than null, so writeTo emits them even when blank; only
     * an explicit null drops the tag.
     */
    public String strBid = "";
    public String fullPackageUrl = "";
    public String fullPackageMd5 = "";
    public String url = "";
    public String md5 = "";
    public String mainPath = "";
    public String fbBaseUrl = "";
    public String encryptKey = "";

    /**
     * Each integer read passes the current field value as its default, so an integer tag missing
     * from the input leaves that field unchanged.
     */
    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream _is) {
        this.strBid = _is.readString(0, false);
        this.bid = _is.read(this.bid, 1, false);
        this.version = _is.read(this.version, 2, false);
        this.expire = _is.read(this.expire, 3, false);
        this.updateType = _is.read(this.updateType, 4, false);
        this.fullPackageUrl = _is.readString(5, false);
        this.fullPackageMd5 = _is.readString(6, false);
        this.fullPackageSize = _is.read(this.fullPackageSize, 7, false);
        this.fullPackageCompressTwice = _is.read(this.fullPackageCompressTwice, 8, false);
        this.url = _is.readString(9, false);
        this.fileSize = _is.read(this.fileSize, 10, false);
        this.md5 = _is.readString(11, false);
        this.compressTwice = _is.read(this.compressTwice, 12, false);
        this.pkgType = _is.read(this.pkgType, 13, false);
        this.mainPath = _is.readString(14, false);
        this.fbBaseUrl = _is.readString(15, false);
        this.resCode = _is.read(this.resCode, 16, false);
        this.encryptKey = _is.readString(17, false);
    }

    /**
     * Example: a fresh UpdateItem writes only the eight string tags 0, 5, 6, 9, 11, 14, 15 and 17,
     * all as empty strings. It writes none of the ten integer tags.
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
        int expire = this.expire;
        if (expire != 0) {
            _os.write(expire, 3);
        }
        int updateType = this.updateType;
        if (updateType != 0) {
            _os.write(updateType, 4);
        }
        String fullPackageUrl = this.fullPackageUrl;
        if (fullPackageUrl != null) {
            _os.write(fullPackageUrl, 5);
        }
        String fullPackageMd5 = this.fullPackageMd5;
        if (fullPackageMd5 != null) {
            _os.write(fullPackageMd5, 6);
        }
        int fullPackageSize = this.fullPackageSize;
        if (fullPackageSize != 0) {
            _os.write(fullPackageSize, 7);
        }
        int fullPackageCompressTwice = this.fullPackageCompressTwice;
        if (fullPackageCompressTwice != 0) {
            _os.write(fullPackageCompressTwice, 8);
        }
        String url = this.url;
        if (url != null) {
            _os.write(url, 9);
        }
        int fileSize = this.fileSize;
        if (fileSize != 0) {
            _os.write(fileSize, 10);
        }
        String md5 = this.md5;
        if (md5 != null) {
            _os.write(md5, 11);
        }
        int compressTwice = this.compressTwice;
        if (compressTwice != 0) {
            _os.write(compressTwice, 12);
        }
        int pkgType = this.pkgType;
        if (pkgType != 0) {
            _os.write(pkgType, 13);
        }
        String mainPath = this.mainPath;
        if (mainPath != null) {
            _os.write(mainPath, 14);
        }
        String fbBaseUrl = this.fbBaseUrl;
        if (fbBaseUrl != null) {
            _os.write(fbBaseUrl, 15);
        }
        int resCode = this.resCode;
        if (resCode != 0) {
            _os.write(resCode, 16);
        }
        String encryptKey = this.encryptKey;
        if (encryptKey != null) {
            _os.write(encryptKey, 17);
        }
    }
}
