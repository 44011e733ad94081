/*
 * JCE struct carrying a string-to-string extras map at tag 0 and an int version at tag 1, both
 * optional when read.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class ExtrasResponse extends JceStruct {
    public static Map<String, String> defaultMap;
    public Map<String, String> extras = null;
    public int version = 0;

    @Override
    public JceStruct newInit() {
        return new ExtrasResponse();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.extras = (Map) _is.read(defaultMap, 0, false);
        this.version = _is.read(this.version, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.extras != null) {
            _os.write(this.extras, 0);
        }
        // A version of 0 is left out of the stream. A reader keeps its field at 0 when tag 1 is
        // absent, so 0 round-trips unchanged.
        if (this.version != 0) {
            _os.write(this.version, 1);
        }
    }

    static {
        defaultMap = new HashMap();
        defaultMap.put("", "");
    }
}
