package com.bravavo.mercury.download;

import android.content.Context;

/**
 * What the downloads share: the application context (the downloads' database, notifications and
 * the screen shown when a download ends).
 */
public class DownloadConfig {

    public final Context context;

    public DownloadConfig(Context context) {
        this.context = context;
    }
}
