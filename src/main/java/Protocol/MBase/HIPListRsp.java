/*
 * Carries an IP list message as a JCE struct: readFrom decodes tags 0 to 6 into the public fields
 * and writeTo encodes them under the same tags, so both methods must keep the same tag-to-field
 * mapping. The two static cache lists are only type templates that the stream consults while
 * decoding the two string lists.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * IP list (pull reply and push); validPeriod is in seconds.
 */
public final class HIPListRsp extends JceStruct {
    /**
     * Each cache list gets one placeholder string in the static block so the stream can tell that
     * the entries are strings. These lists are shared by every instance, so they must not hold
     * real data.
     */
    public static ArrayList<String> cache_ipPorts = new ArrayList<String>();
    public static ArrayList<String> cache_ipv6Ports = new ArrayList<String>();

    static {
        cache_ipPorts.add("");
        cache_ipv6Ports.add("");
    }

    public int hash = 0;
    public ArrayList<String> ipPorts = null;
    public int validPeriod = 0;
    public boolean doClose = false;
    public int apn = 0;
    public String extra = "";
    public ArrayList<String> ipv6Ports = null;

    public JceStruct newInit() {
        return new HIPListRsp();
    }

    public void readFrom(JceInputStream _is) {
        this.hash = _is.read(this.hash, 0, false);
        this.ipPorts = (ArrayList<String>) _is.read(cache_ipPorts, 1, false);
        this.validPeriod = _is.read(this.validPeriod, 2, false);
        this.doClose = _is.read(this.doClose, 3, false);
        this.apn = _is.read(this.apn, 4, false);
        this.extra = _is.readString(5, false);
        this.ipv6Ports = (ArrayList<String>) _is.read(cache_ipv6Ports, 6, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.hash, 0);
        // Null lists and a null extra are left out of the output. readFrom passes false for
        // "required", so it accepts a message where those tags are missing.
        if (this.ipPorts != null) {
            _os.write(this.ipPorts, 1);
        }
        _os.write(this.validPeriod, 2);
        _os.write(this.doClose, 3);
        _os.write(this.apn, 4);
        if (this.extra != null) {
            _os.write(this.extra, 5);
        }
        if (this.ipv6Ports != null) {
            _os.write(this.ipv6Ports, 6);
        }
    }
}
