package com.bravavo.mercury.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.bravavo.mercury.settings.AppSettings2;

/**
 * Window set-up shared by secondary screens.
 */
public class ActivityUtils {

    /**
     * Holds the screen in the orientation the browser is locked to (the lock-rotation setting).
     */
    public static void setupWindow(Activity activity) {
        String mode = AppSettings2.getInstance().getScreenOrientation();
        if ("PORTRAIT".equals(mode)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("LANDSCAPE".equals(mode)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
