/*
 * Wraps a list of strings at tag 0. The one empty-string entry in cache_newParam marks the element
 * type for decoding, and writeTo skips a null list.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Generic conch arguments, read by position.
 */
public final class NewCommonConchArgs extends JceStruct {
    public static ArrayList<String> cache_newParam = new ArrayList<String>();

    static {
        cache_newParam.add("");
    }

    public ArrayList<String> newParam = null;

    public JceStruct newInit() {
        return new NewCommonConchArgs();
    }

    public void readFrom(JceInputStream _is) {
        this.newParam = (ArrayList<String>) _is.read(cache_newParam, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.newParam != null) {
            _os.write(this.newParam, 0);
        }
    }
}
