/*
 * JCE-serialized request holding header, cookie and query string maps plus an API name under tags
 * 0 to 3. Every field is optional: writeTo skips any that is null, and readFrom reads each tag
 * with required set to false.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest extends JceStruct {
    public static Map<String, String> emptyHeader;
    public static Map<String, String> emptyCookies;
    public static Map<String, String> emptyQuery;
    public Map<String, String> header = null;
    public Map<String, String> cookies = null;
    public Map<String, String> query = null;
    public String apiName = "";

    @Override
    public JceStruct newInit() {
        return new ApiRequest();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The shared one-entry maps serve as type templates that tell the reader each map has
        // String keys and values.
        this.header = (Map) _is.read(emptyHeader, 0, false);
        this.cookies = (Map) _is.read(emptyCookies, 1, false);
        this.query = (Map) _is.read(emptyQuery, 2, false);
        this.apiName = _is.readString(3, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.header != null) {
            _os.write(this.header, 0);
        }
        if (this.cookies != null) {
            _os.write(this.cookies, 1);
        }
        if (this.query != null) {
            _os.write(this.query, 2);
        }
        // apiName starts as "", so a new request still writes tag 3 unless it is set to null.
        if (this.apiName != null) {
            _os.write(this.apiName, 3);
        }
    }

    static {
        emptyHeader = new HashMap();
        emptyHeader.put("", "");
        emptyCookies = new HashMap();
        emptyCookies.put("", "");
        emptyQuery = new HashMap();
        emptyQuery.put("", "");
    }
}
