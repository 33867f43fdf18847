package com.bravavo.image;

import com.bravavo.image.cache.BitmapCache;

/**
 * Stand-in for the maker's image library (not served): the app's one bitmap cache.
 */
public class ImageManager {

    private final BitmapCache bitmapCache = new BitmapCache();

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }
}
