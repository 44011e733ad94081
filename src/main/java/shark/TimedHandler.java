/*
 * Handler base that times each message. Subclasses implement processMessage, and handleMessage
 * logs the task name and msg.what whenever processing takes more than 20 ms on the wall clock.
 */
package shark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class TimedHandler extends Handler {
    public String taskName;

    public TimedHandler(Looper looper, String taskName) {
        super(looper);
        this.taskName = taskName;
    }

    public abstract void processMessage(Message message);

    @Override
    public void handleMessage(Message msg) {
        long startTime = System.currentTimeMillis();
        processMessage(msg);
        long cost = System.currentTimeMillis() - startTime;
        if (cost > 20) {
            Logger2.info("BaseHandler", "[shark_cost] handleMessage cost: " + cost + " taskName: " + this.taskName + " msg.what: " + msg.what);
        }
    }
}
