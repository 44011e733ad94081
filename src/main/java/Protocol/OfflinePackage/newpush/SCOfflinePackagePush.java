/*
 * Push message wrapping a NewSCOfflinePackage at tag 0 and an echo string at tag 1, both optional.
 * readFrom decodes the nested response through the static cache_offlinePkg instance, and writeTo
 * skips either field when it is null, so an empty echo is still sent.
 */
package Protocol.OfflinePackage.newpush;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * <b>离线包push回包协议 SC协议</b>
 */
public final class SCOfflinePackagePush extends JceStruct {
    /**
     * 离线包更新信息
     */
    public NewSCOfflinePackage offlinePkg = null;

    /**
     * 回声
     */
    public String echo = "";

    public void readFrom(JceInputStream _is) {
        this.offlinePkg = (NewSCOfflinePackage) _is.read(cache_offlinePkg, 0, false);
        this.echo = _is.readString(1, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.offlinePkg) {
            _os.write(this.offlinePkg, 0);
        }

        if (null != this.echo) {
            _os.write(this.echo, 1);
        }

    }

    /**
     * Sample instance that tells the reader which struct type to build for tag 0.
     */
    public static NewSCOfflinePackage cache_offlinePkg = new NewSCOfflinePackage();

    public JceStruct newInit() {
        return new SCOfflinePackagePush();
    }
}
