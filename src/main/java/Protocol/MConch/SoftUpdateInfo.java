/*
 * Describes an available update: url and feature text at tags 0 and 1, a nested SoftVersion at tag
 * 2, then four ints at tags 3 to 6. The two strings and the version struct are written only when
 * non-null, and cache_newVersion serves as the decode template for tag 2. The ints are always
 * written, so 0 is sent for unset values.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Params of the app upgrade conch (cmd 200).
 */
public final class SoftUpdateInfo extends JceStruct {
    public static SoftVersion cache_newVersion = new SoftVersion();

    public String url = "";
    public String newFeature = "";
    public SoftVersion newVersion = null;
    public int newVersionCode = 0;
    public int newBuildno = 0;
    public int newPkgSize = 0;
    public int noticeInterval = 0;

    public JceStruct newInit() {
        return new SoftUpdateInfo();
    }

    public void readFrom(JceInputStream _is) {
        this.url = _is.readString(0, false);
        this.newFeature = _is.readString(1, false);
        this.newVersion = (SoftVersion) _is.read(cache_newVersion, 2, false);
        this.newVersionCode = _is.read(this.newVersionCode, 3, false);
        this.newBuildno = _is.read(this.newBuildno, 4, false);
        this.newPkgSize = _is.read(this.newPkgSize, 5, false);
        this.noticeInterval = _is.read(this.noticeInterval, 6, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.url != null) {
            _os.write(this.url, 0);
        }
        if (this.newFeature != null) {
            _os.write(this.newFeature, 1);
        }
        if (this.newVersion != null) {
            _os.write(this.newVersion, 2);
        }
        _os.write(this.newVersionCode, 3);
        _os.write(this.newBuildno, 4);
        _os.write(this.newPkgSize, 5);
        _os.write(this.noticeInterval, 6);
    }
}
