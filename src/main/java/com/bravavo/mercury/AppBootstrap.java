package com.bravavo.mercury;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;

/**
 * App-wide set-up of a screen.
 */
public class AppBootstrap {

    /**
     * Gives the screen the day or night look; the browser screen re-themes its toolbar too.
     */
    public static void applyTheme(Activity activity) {
        boolean night = AppSettings2.getInstance().isNightTheme();
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources()
                .getColor(night ? R.color.window_background_night : R.color.window_background_day)));
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onCurrentPageChanged();
        }
    }
}
