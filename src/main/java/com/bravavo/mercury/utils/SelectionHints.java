package com.bravavo.mercury.utils;

import android.app.Activity;
import android.widget.Toast;

import com.bravavo.mercury.R;

/**
 * Tells the user that an action needs a checked item first.
 */
public class SelectionHints {

    public static void showSelectionHint(Activity activity) {
        Toast.makeText(activity, R.string.selection_hint, Toast.LENGTH_SHORT).show();
    }
}
