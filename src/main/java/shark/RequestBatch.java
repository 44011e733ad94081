/*
 * JCE struct grouping a list of ReportRequest records with two int fields and a message under tags
 * 0 to 3. All tags are optional, and zero ints and null fields are not written.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RequestBatch extends JceStruct {
    public static ArrayList<ReportRequest> defaultItems;
    public int count = 0;
    public int offset = 0;
    public ArrayList<ReportRequest> items = null;
    public String message = "";

    @Override
    public JceStruct newInit() {
        return new RequestBatch();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.count = _is.read(this.count, 0, false);
        this.offset = _is.read(this.offset, 1, false);
        // The one-element prototype list tells the reader that tag 2 holds a list of ReportRequest
        // structs.
        this.items = (ArrayList) _is.read(defaultItems, 2, false);
        this.message = _is.readString(3, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.count != 0) {
            _os.write(this.count, 0);
        }
        if (this.offset != 0) {
            _os.write(this.offset, 1);
        }
        if (this.items != null) {
            _os.write(this.items, 2);
        }
        // message starts as "", so tag 3 is written unless it is set to null.
        if (this.message != null) {
            _os.write(this.message, 3);
        }
    }

    static {
        defaultItems = new ArrayList();
        defaultItems.add(new ReportRequest());
    }
}
