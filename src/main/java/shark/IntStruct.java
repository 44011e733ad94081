/*
 * Wraps one int as a JCE struct whose only field is the int at tag 0, so it can be written to and
 * parsed from JCE streams.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IntStruct extends JceStruct {
    public int value = 0;

    @Override // com.qq.taf.jce.JceStruct
    public JceStruct newInit() {
        return new IntStruct();
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceinputstream) {
        this.value = jceinputstream.read(this.value, 0, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceoutputstream) {
        // Zero is left out of the output; readFrom reads tag 0 as optional and keeps the default
        // 0, so a round trip still gives 0.
        if (this.value != 0) {
            jceoutputstream.write(this.value, 0);
        }
    }
}
