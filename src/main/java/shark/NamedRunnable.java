/*
 * Base for named tasks that measure themselves. run calls execute and logs the duration when it
 * exceeds 20 ms. It also tracks, across all subclasses, how many instances are still outstanding.
 */
package shark;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class NamedRunnable implements Runnable {
    // Number of runnables created but not yet finished.
    public static AtomicInteger pendingCount;
    public String name;

    public abstract void execute();

    public NamedRunnable() {
        this("");
    }

    public NamedRunnable(String name) {
        this.name = name;
        // Counting starts at construction, so a task that is queued but not yet run already counts
        // as pending.
        pendingCount.incrementAndGet();
    }

    @Override
    public void run() {
        long star = System.currentTimeMillis();
        execute();
        long cost = System.currentTimeMillis() - star;
        if (cost > 20) {
            StringBuilder append = new StringBuilder().append("[shark_cost]doRun cost: ").append(cost).append(" ").append(getClass().getName()).append(" ");
            String str = this.name;
            Logger2.info("BaseRunnable", append.append(str).toString());
        }
        // This is the count after this task finishes. Above 3, it is logged as a backlog of tasks
        // still waiting.
        int c = pendingCount.decrementAndGet();
        if (c > 3) {
            Logger2.info("BaseRunnable", "[shark_cost]doRun waiting: " + c + " " + getClass().getName() + " " + this.name);
        }
    }

    static {
        pendingCount = new AtomicInteger();
    }
}
