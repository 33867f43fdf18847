package com.bravavo.image.loader;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for the maker's image library (not to be had): the member the app calls, resolving a
 * theme attribute to the drawable resource it names.
 */
public class ImageLoader {

    public static int resolveAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }
}
