package com.bravavo.mercury.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.MenuItem;

/**
 * The select-all item of a selection menu; its level-list icon holds the state.
 */
public class SelectAllToggle {

    /**
     * Flips the item: returns 0 when everything is to be selected now, 1 when the selection is to
     * be cleared, -1 when the item has no level-list icon (nothing changes).
     */
    public static int toggle(MenuItem item) {
        Drawable icon = item.getIcon();
        if (!(icon instanceof LevelListDrawable)) {
            return -1;
        }
        int current = icon.getLevel();
        icon.setLevel(current == 0 ? 1 : 0);
        return current == 0 ? 0 : 1;
    }
}
