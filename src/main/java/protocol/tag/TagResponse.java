/*
 * JCE struct with a return code at tag 0 and an optional list of TagError at tag 1; writeTo leaves
 * the list out when it is null.
 */
package protocol.tag;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Reply to the tag upload (cmd 1200); -1003 lists the rejected tags in errors.
 */
public final class TagResponse extends JceStruct {
    /**
     * The JCE reader takes a sample list to learn the element type, so this holds one empty
     * TagError; it is static and shared by every instance, and serves only as that template.
     */
    public static ArrayList<TagError> cache_errors = new ArrayList<TagError>();

    static {
        cache_errors.add(new TagError());
    }

    public int retCode = 0;
    public ArrayList<TagError> errors = null;

    public JceStruct newInit() {
        return new TagResponse();
    }

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(this.retCode, 0, false);
        // The unchecked cast gives back the list the reader built from the template's element
        // type.
        this.errors = (ArrayList<TagError>) _is.read(cache_errors, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.retCode, 0);
        if (this.errors != null) {
            _os.write(this.errors, 1);
        }
    }
}
