/*
 * Helpers for a text view's position on screen and for view backgrounds.
 */
package com.bravavo.mercury.utils;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

public class TextPositionUtils {

    /**
     * Where the text starts on screen: first = x, second = y, in pixels.
     */
    public static Pair<Integer, Integer> getPosition(TextView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Offsets the view's screen origin by its left compound padding and top extended padding,
        // so a view at (100, 200) with paddings 16 and 8 gives (116, 208).
        return new Pair<Integer, Integer>(location[0] + view.getCompoundPaddingLeft(),
                location[1] + view.getExtendedPaddingTop());
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
