package com.bravavo.image.utils;

import com.bravavo.mercury.utils.CacheKeyUtils;

/**
 * Stand-in for the maker's image library's HashUtils (not to be had here): hash(String), a stable
 * hex key of a text, is the app's own CacheKeyUtils.hash.
 */
public class HashUtils extends CacheKeyUtils {
}
