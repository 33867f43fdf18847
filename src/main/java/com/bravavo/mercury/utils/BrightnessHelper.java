/*
 * Reads and writes the window's screenBrightness override, converting between the window's 0..1
 * float and this helper's 0..250 integer scale.
 */
package com.bravavo.mercury.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The browser window's brightness, 0..250, or -1 when it follows the system.
 */
public class BrightnessHelper {

    public static int getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative float means there is no override; otherwise 0.5, for example, becomes
        // round(125.0) = 125.
        return brightness < 0 ? -1 : Math.round(brightness * 250);
    }

    public static boolean isAutoBrightness(Activity activity) {
        return getBrightness(activity) < 0;
    }

    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Any negative level clears the override and hands brightness back to the system; 125
        // becomes 0.5.
        params.screenBrightness = brightness < 0
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : brightness / 250f;
        // Setting the attributes back is what makes the window apply the change.
        activity.getWindow().setAttributes(params);
    }
}
