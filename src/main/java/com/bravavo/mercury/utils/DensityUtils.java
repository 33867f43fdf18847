/*
 * Converts dp to pixels and reads the current screen size and orientation from the context's
 * resources.
 */
package com.bravavo.mercury.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // For example, 10 dp at density 1.5 gives round(15.0) = 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        // Square and undefined orientations count as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
