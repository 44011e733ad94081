/*
 * Describes one package update from the server: identity and version, expiry, update type,
 * full-package download details, entry path, base URL, result code, key and a patch list, on Jce
 * tags 0 to 15, all optional. writeTo skips null strings and zero numbers, and readFrom reads the
 * tags in ascending order, so a new field needs the next free tag in both methods. Patches at tag
 * 14 are decoded via the static PatchInfo template list. taskid at tag 15 is the only long field.
 */
package Protocol.OfflinePackage.newpush;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NewUpdateItem extends JceStruct {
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
     * 过期时间
     */
    public int expire = 0;

    /**
     * 更新类型
     */
    public int updateType = 0;

    /*
     * 下载地址
     */
    public String fullPackageUrl = "";

    /*
     * 二进制md5
     */
    public String fullPackageMd5 = "";

    /*
     * 离线包大小
     */
    public int fullPackageSize = 0;

    /*
     * 是否二次解压
     */
    public int fullPackageCompressTwice = 0;

    /*
     * 压缩包类型
     */
    public int pkgType = 0;

    /**
     * 入口文件地址
     */
    public String mainPath = "";

    /**
     * FileBundle基础地址
     */
    public String fbBaseUrl = "";

    /**
     * 返回码
     */
    public int resCode = 0;

    /**
     * 解密的key
     */
    public String encryptKey = "";

    /*
     * 增量包列表
     */
    public ArrayList<PatchInfo> patchInfoList = null;

    /**
     * Tag 15, kept as a long in both read and write, so values above Integer.MAX_VALUE round-trip
     * without narrowing.
     */
    public long taskid = 0;

    /**
     * Each numeric read passes the current field value as its default, so absent tags leave 0 in
     * place; a sender that omits expire and one that has expire 0 give the reader the same result.
     */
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
        this.pkgType = _is.read(this.pkgType, 9, false);
        this.mainPath = _is.readString(10, false);
        this.fbBaseUrl = _is.readString(11, false);
        this.resCode = _is.read(this.resCode, 12, false);
        this.encryptKey = _is.readString(13, false);
        this.patchInfoList = (ArrayList) _is.read(cache_patchInfoList, 14, false);
        this.taskid = _is.read(this.taskid, 15, false);
    }

    /**
     * Numeric fields go out only when non-zero, so a real size or version of 0 is never sent;
     * string fields are skipped only when null, so an empty string is still written.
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

        if (0 != this.expire) {
            _os.write(this.expire, 3);
        }

        if (0 != this.updateType) {
            _os.write(this.updateType, 4);
        }

        if (null != this.fullPackageUrl) {
            _os.write(this.fullPackageUrl, 5);
        }

        if (null != this.fullPackageMd5) {
            _os.write(this.fullPackageMd5, 6);
        }

        if (0 != this.fullPackageSize) {
            _os.write(this.fullPackageSize, 7);
        }

        if (0 != this.fullPackageCompressTwice) {
            _os.write(this.fullPackageCompressTwice, 8);
        }

        if (0 != this.pkgType) {
            _os.write(this.pkgType, 9);
        }

        if (null != this.mainPath) {
            _os.write(this.mainPath, 10);
        }

        if (null != this.fbBaseUrl) {
            _os.write(this.fbBaseUrl, 11);
        }

        if (0 != this.resCode) {
            _os.write(this.resCode, 12);
        }

        if (null != this.encryptKey) {
            _os.write(this.encryptKey, 13);
        }

        // A non-null but empty list is still written at tag 14; only null suppresses it.
        if (null != this.patchInfoList) {
            _os.write(this.patchInfoList, 14);
        }

        if (0 != this.taskid) {
            _os.write(this.taskid, 15);
        }

    }

    /**
     * Template for tag 14, holding one default PatchInfo as the element sample for the list
     * reader.
     */
    public static ArrayList<PatchInfo> cache_patchInfoList = new ArrayList<PatchInfo>();

    static {
        PatchInfo info = new PatchInfo();
        cache_patchInfoList.add(info);
    }

    public JceStruct newInit() {
        return new NewUpdateItem();
    }
}
