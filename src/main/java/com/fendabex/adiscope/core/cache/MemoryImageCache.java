/*
 * Shared in-memory LRU store of raw image bytes keyed by url, used by the offerwall image loaders.
 */
package com.fendabex.adiscope.core.cache;

import android.util.LruCache;

public class MemoryImageCache {
    /**
     * The budget is 6 MiB measured in bytes via sizeOf, so twelve 512 KiB images fill it and a
     * thirteenth evicts the least recently used.
     */
    private LruCache<String, byte[]> cache = new LruCache<String, byte[]>(6 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] data) {
            if (data == null) {
                return 0;
            } else {
                return data.length;
            }
        }
    };

    public void putImage(String uri, byte[] data){
        // Null keys and values are skipped because LruCache rejects them.
        if (uri != null && data != null) {
            cache.put(uri, data);
        }
    }

    public byte[] getImage(String uri) {
        return cache.get(uri);
    }
}
