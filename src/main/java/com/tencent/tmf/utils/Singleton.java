/*
 * Creates the value lazily from the subclass's create() on the first get and returns that same
 * value after that.
 */
package com.tencent.tmf.utils;

public abstract class Singleton<T> {
    private T instance;

    public Singleton() {
    }

    public abstract T create();

    public final T get() {
        if(this.instance == null) {
            // Locks on the Singleton class, so all Singleton objects share one lock.
            synchronized(Singleton.class) {
                if(this.instance == null) {
                    this.instance = this.create();
                }
            }
        }

        return this.instance;
    }
}
