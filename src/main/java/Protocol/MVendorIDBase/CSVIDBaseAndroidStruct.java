/*
 * Bundles a CSRegist struct, three ticket strings and an update reason at JCE tags 0 to 4. Every
 * tag is optional on read. On write, each object field is skipped when null, while updatereason at
 * tag 3 is always written.
 */
package Protocol.MVendorIDBase;

import Protocol.MShark.CSRegist;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSVIDBaseAndroidStruct extends JceStruct {
    /**
     * Static prototype that readFrom hands to the stream so it knows which struct type to decode
     * at tag 0; all instances share it.
     */
    public static CSRegist defaultRegist = new CSRegist();
    public static int defaultReason = 0;

    public CSRegist csRegist = null;
    public String commonTicket = "";
    public String myTicket = "";
    public int updatereason = 0;
    public String tdid_ticket = "";

    public CSVIDBaseAndroidStruct() {

    }

    public CSVIDBaseAndroidStruct(CSRegist csRegist, String commonTicket, String myTicket, int updatereason,
            String tdid_ticket) {
        this.csRegist = csRegist;
        this.commonTicket = commonTicket;
        this.myTicket = myTicket;
        this.updatereason = updatereason;
        this.tdid_ticket = tdid_ticket;
    }

    public void readFrom(JceInputStream _is) {
        this.csRegist = ((CSRegist) _is.read(defaultRegist, 0, false));
        this.commonTicket = _is.readString(1, false);
        this.myTicket = _is.readString(2, false);
        this.updatereason = _is.read(this.updatereason, 3, false);
        this.tdid_ticket = _is.readString(4, false);
    }

    /**
     * Example: with csRegist null and the strings left at their empty defaults, the output holds
     * tags 1, 2, 3 and 4 but not tag 0.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.csRegist) {
            _os.write(this.csRegist, 0);
        }
        if (null != this.commonTicket) {
            _os.write(this.commonTicket, 1);
        }
        if (null != this.myTicket) {
            _os.write(this.myTicket, 2);
        }
        _os.write(this.updatereason, 3);
        if (null != this.tdid_ticket) {
            _os.write(this.tdid_ticket, 4);
        }
    }
}
