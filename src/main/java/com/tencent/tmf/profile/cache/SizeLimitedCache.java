package com.tencent.tmf.profile.cache;

import shark.BoundedMap;

/**
 * A map that drops its oldest entry once it holds capacity entries.
 */
public class SizeLimitedCache<K, V> extends BoundedMap<K, V> {
    public SizeLimitedCache(int capacity) {
        super(capacity);
    }
}
