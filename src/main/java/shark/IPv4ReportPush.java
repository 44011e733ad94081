/*
 * JCE struct with one int at tag 0, a frequency limit in seconds, read and written at the same
 * tag.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Push 10171: the least time between two IPv4 reports.
 */
public final class IPv4ReportPush extends JceStruct {
    public int frequencyLimitSeconds = 0;

    public JceStruct newInit() {
        return new IPv4ReportPush();
    }

    public void readFrom(JceInputStream _is) {
        // When tag 0 is absent the current value is kept, which is 0 unless it was set.
        this.frequencyLimitSeconds = _is.read(this.frequencyLimitSeconds, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.frequencyLimitSeconds, 0);
    }
}
