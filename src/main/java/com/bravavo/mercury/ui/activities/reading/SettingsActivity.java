package com.bravavo.mercury.ui.activities.reading;

import android.content.Context;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.settings.Settings;

/**
 * The reading list's settings: the settings screen at its sync section.
 */
public class SettingsActivity {

    public static void open(Context context) {
        Settings.launch(context, R.id.settings_sync);
    }
}
