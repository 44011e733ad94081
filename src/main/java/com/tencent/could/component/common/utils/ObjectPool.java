/*
 * Keeps a fixed-capacity stack of reusable objects, so the item released last is the one acquired
 * next.
 */
package com.tencent.could.component.common.utils;

public class ObjectPool<T> {
    /**
     * Slots 0 to size-1 hold pooled items; slots from size up are kept null.
     */
    public final Object[] items;
    public int size;


    /**
     * The pool starts empty, and capacity never changes after this.
     */
    public ObjectPool(int maxSize, String errMsg) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxSize];
    }


    /**
     * Returns null when the pool is empty, so callers must then create a new item themselves.
     */
    public T acquire() {
        T item = null;
        if (this.size > 0) {
            final int lastPooledIndex = this.size - 1;
            item = (T) this.items[lastPooledIndex];
            this.items[lastPooledIndex] = null;
            this.size = lastPooledIndex;
        }
        return item;
    }

    /**
     * The duplicate check compares references, not equals(), so it throws only if this exact
     * object is already pooled. When the pool is full it returns false and keeps nothing, leaving
     * the item to the caller.
     */
    public boolean release(T item) {
        boolean alreadyInPool = false;
        for (int i = 0; i < this.size; ++i) {
            if (this.items[i] == item) {
                alreadyInPool = true;
                break;
            }
        }
        if (alreadyInPool) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (this.size < this.items.length) {
            this.items[this.size++] = item;
            return true;
        }
        return false;
    }
}
