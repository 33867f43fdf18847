package com.bravavo.mercury.ui.activities.settings;

/**
 * Stand-in for the ad hook: the app shows no ads, so leaving private mode changes nothing here.
 */
public class AdHelper {

    public static void onPrivateModeClosed() {
    }
}
