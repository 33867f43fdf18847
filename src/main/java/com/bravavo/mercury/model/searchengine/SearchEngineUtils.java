package com.bravavo.mercury.model.searchengine;

import android.content.Context;

import java.util.Locale;

public class SearchEngineUtils {

    /**
     * The engine's icon among the app's assets.
     */
    public static String getIconPath(Context context, SearchEngineItem item) {
        return "search/" + item.getName().toLowerCase(Locale.US) + ".png";
    }
}
