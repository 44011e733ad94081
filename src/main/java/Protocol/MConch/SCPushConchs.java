/*
 * Delivers a list of ConchTask entries at tag 0. The one placeholder ConchTask in the static cache
 * list is the decode template for each element, and writeTo omits the list when it is null.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Conch push (cmd 10010).
 */
public final class SCPushConchs extends JceStruct {
    public static ArrayList<ConchTask> cache_conchTaskList = new ArrayList<ConchTask>();

    static {
        cache_conchTaskList.add(new ConchTask());
    }

    public ArrayList<ConchTask> conchTaskList = null;

    public JceStruct newInit() {
        return new SCPushConchs();
    }

    public void readFrom(JceInputStream _is) {
        this.conchTaskList = (ArrayList<ConchTask>) _is.read(cache_conchTaskList, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.conchTaskList != null) {
            _os.write(this.conchTaskList, 0);
        }
    }
}
