package com.bravavo.mercury.utils.reading;

import android.content.Context;

/**
 * Starts following the reading lists: changes to them (added here, or brought by a sync or a
 * push from another device) reach the open reading list screen.
 */
public class ReadingSync {

    public static void start(Context context) {
        ServiceHelper.getInstance(context).watchProvider();
    }
}
