/*
 * Holds a title string at tag 0 and two ints, type and askType, at tags 1 and 2. A null title is
 * left out on write, while both ints are always written.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Tips shown with a conch (upgrade title, upgrade type, ask type).
 */
public final class ConchTips extends JceStruct {
    public String title = "";
    public int type = 0;
    public int askType = 0;

    public JceStruct newInit() {
        return new ConchTips();
    }

    public void readFrom(JceInputStream _is) {
        this.title = _is.readString(0, false);
        this.type = _is.read(this.type, 1, false);
        this.askType = _is.read(this.askType, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.title != null) {
            _os.write(this.title, 0);
        }
        _os.write(this.type, 1);
        _os.write(this.askType, 2);
    }
}
