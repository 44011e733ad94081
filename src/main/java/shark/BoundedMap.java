/*
 * Wraps a LinkedHashMap so that put can drop the earliest-inserted entry once the size reaches
 * capacity. The result is a fixed-size cache of key-value pairs where the oldest key goes first.
 */
package shark;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class BoundedMap<K, V> {
  public int capacity;

  public LinkedHashMap<K, V> map;

  public BoundedMap(int capacity) {
    this.capacity = -1;
    this.map = new LinkedHashMap<K, V>();
    this.capacity = capacity;
  }

  public int size() {
    return this.map.size();
  }

  public V get(K key) {
    return this.map.get(key);
  }

  // Evicts the oldest entry once the capacity is reached.
  public V put(K key, V value) {
    // The check runs before inserting. With capacity 3 and three entries, putting a new fourth key
    // removes the first-inserted key, and the size stays at 3.
    if (this.map.size() >= this.capacity) {
      Set<K> set = this.map.keySet();
      if (set != null) {
        Iterator<K> iterator = set.iterator();
        this.map.remove(iterator.next());
      } 
    } 
    return this.map.put(key, value);
  }

  public LinkedHashMap<K, V> getMap() {
    return this.map;
  }

  public void remove(K key) {
    this.map.remove(key);
  }
}
