package com.bravavo.mercury.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Starting other apps' screens, which may not be there.
 */
public class IntentUtils {

    /**
     * Starts the screen; false when no app takes the intent.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AppUtils.log("No activity for " + intent);
            return false;
        }
    }
}
