/*
 * Buckets items in a TreeMap ordered by the comparator. Items that compare equal share one FIFO
 * LinkedList, stored under the first such item as key. dequeue takes from the lowest bucket and
 * removes the bucket once it is empty, so isEmpty reduces to whether the map is empty.
 */
package shark;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeMap;

// Priority queue keeping elements that compare equal in insertion order.
public class SortedMultiQueue<T>
{
  public TreeMap<T, LinkedList<T>> queues = null;
  
  public SortedMultiQueue(Comparator<T> comparator)
  {
    this.queues = new TreeMap(comparator);
  }
  
  public final LinkedList<T> createBucket()
  {
    return new LinkedList();
  }
  
  public synchronized void clear()
  {
    this.queues.clear();
  }
  
  public synchronized T dequeue()
  {
    if (isEmpty()) {
      return null;
    }
    T firstKey = this.queues.firstKey();
    LinkedList<T> bucket = this.queues.get(firstKey);
    T item = bucket.poll();
    if (bucket.size() <= 0) {
      this.queues.remove(firstKey);
    }
    return item;
  }
  
  public synchronized void enqueue(T item)
  {
    // The lookup uses the comparator, not equals, so any item that ranks equal to an existing key
    // joins that key's bucket.
    LinkedList<T> bucket = this.queues.get(item);
    if (bucket == null)
    {
      bucket = createBucket();
      this.queues.put(item, bucket);
    }
    bucket.addLast(item);
  }
  
  public synchronized boolean isEmpty()
  {
    return this.queues.isEmpty();
  }
}
