/*
 * Holds at most capacity elements in a LinkedHashSet and drops the earliest-inserted one to make
 * room. Every method synchronizes on the instance, and add calls poll under the same lock.
 */
package shark;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class BoundedSet<T> {
    public int capacity = -1;
    public LinkedHashSet<T> set = new LinkedHashSet();

    public BoundedSet(int capacity) {
        this.capacity = capacity;
    }

    // Removes and returns the oldest element, or null when empty.
    public synchronized T poll() {
        T nxt = null;
        if (this.set != null) {
            Iterator<T> iterator = this.set.iterator();
            if ((iterator != null) && (iterator.hasNext())) {
                nxt = iterator.next();
                this.set.remove(nxt);
            }
        }
        return nxt;
    }

    public synchronized void add(T item) {
        // Eviction happens before the add. With capacity 2 holding {a, b}, adding c polls a and
        // leaves {b, c}.
        if (this.set.size() >= this.capacity) {
            poll();
        }
        this.set.add(item);
    }

    public synchronized boolean contains(T item) {
        return this.set.contains(item);
    }
}
