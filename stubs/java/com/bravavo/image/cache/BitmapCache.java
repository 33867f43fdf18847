package com.bravavo.image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in for the maker's image library (not served): bitmaps kept in memory by key, the
 * least recently used dropped once they pass an eighth of the heap.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }
}
