package com.bravavo.mercury.prefs;

/**
 * Another name of the one preference store, settings.AppSettings2.
 */
public class AppSettings2 {

    public static com.bravavo.mercury.settings.AppSettings2 getPreferences() {
        return com.bravavo.mercury.settings.AppSettings2.getInstance();
    }

    public static com.bravavo.mercury.settings.AppSettings2 getInstance(android.content.Context context) {
        return getPreferences();
    }
}
