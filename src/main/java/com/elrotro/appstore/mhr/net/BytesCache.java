/*
 * Process-wide LRU cache of byte arrays keyed by string. Each entry weighs its array length, so
 * the 4 MiB (4,194,304) limit counts value bytes only.
 */
package com.elrotro.appstore.mhr.net;

import android.util.LruCache;

public class BytesCache extends LruCache<String, byte[]> {

    private static BytesCache instance = new BytesCache(1024 * 1024 * 4);

    public static BytesCache getInstance() {
        return instance;
    }

    private BytesCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, byte[] value) {
        return entrySize(key, value);
    }

    protected int entrySize(String key, byte[] value) {
        return value.length;
    }
}
