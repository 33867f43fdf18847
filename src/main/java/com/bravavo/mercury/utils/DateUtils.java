package com.bravavo.mercury.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Dates as the screens show them.
 */
public class DateUtils {

    public static String formatDate(long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
    }

    /**
     * Whole days from the time until now.
     */
    public static long daysSince(long time) {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - time);
    }
}
