package com.bravavo.mercury.utils;

import android.view.MenuItem;

/**
 * Menu helpers.
 */
public class MenuUtils {

    /** The select-all toggle under this name: 0 select all, 1 clear, else no change. */
    public static int getCheckOption(MenuItem item) {
        return SelectAllToggle.toggle(item);
    }
}
