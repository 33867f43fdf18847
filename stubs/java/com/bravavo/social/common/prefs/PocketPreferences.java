package com.bravavo.social.common.prefs;

import android.content.Context;

/**
 * Stand-in for the maker's social library (not to be had): where the Pocket sync keeps its mark
 * of the last sync.
 */
public class PocketPreferences {

    public static void setLastSync(Context context, String since) {
        context.getSharedPreferences("pocket", Context.MODE_PRIVATE).edit().putString("last_sync", since).apply();
    }
}
