package com.bravavo.mercury.utils;

import com.bravavo.mercury.settings.AppSettings2;

import java.text.DateFormat;
import java.util.Date;

/**
 * Odds and ends of the ad-block stats.
 */
public class MiscUtils {

    /**
     * A date and time; 0 (never) shows as a dash.
     */
    public static String formatTime(long time) {
        return time == 0 ? "-" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * When the ad-block stats started.
     */
    public static long getStatsStartTime() {
        return AppSettings2.getAdBlockSettings().getStartTime();
    }
}
