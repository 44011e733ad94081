/*
 * One incremental patch for a package: download URL, size, checksum, a two-stage decompression
 * flag and the version the patch applies to, on Jce tags 0 to 4. writeTo skips null strings and a
 * zero size or source version but always writes the boolean, and readFrom reads all five tags as
 * optional.
 */
package Protocol.OfflinePackage.newpush;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PatchInfo extends JceStruct {

    /*
     增量包下载地址
     */
    public String url = "";

    /*
     增量包大小
     */
    public int filesize = 0;

    /*
     增量包md5
     */
    public String md5 = "";

    /**
     * 是否二次解压
     */
    public boolean compressTwice = true;

    /**
     * 增量包的源文件version
     */
    public int sourceVersion = 0;

    public void readFrom(JceInputStream _is) {
        this.url = _is.readString(0, false);
        this.filesize = _is.read(this.filesize, 1, false);
        this.md5 = _is.readString(2, false);
        this.compressTwice = _is.read(this.compressTwice, 3, false);
        this.sourceVersion = _is.read(this.sourceVersion, 4, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.url) {
            _os.write(this.url, 0);
        }

        if (0 != this.filesize) {
            _os.write(this.filesize, 1);
        }

        if (null != this.md5) {
            _os.write(this.md5, 2);
        }

        // Written unconditionally because the default is true: a reader starting from a fresh
        // instance would turn an omitted false into true.
        _os.write(this.compressTwice, 3);

        if (0 != this.sourceVersion) {
            _os.write(this.sourceVersion, 4);
        }
    }

    public JceStruct newInit() {
        return new PatchInfo();
    }
}
