/*
 * Declares the downloads table on top of TableProvider, giving it its own database file, URI and
 * column list.
 */
package com.bravavo.mercury.providers;

import android.net.Uri;

/**
 * The downloads table: one row per download (see DownloadInfo for the columns and states).
 */
public class DownloadProvider extends TableProvider {

    public static final String AUTHORITY = "com.bravavo.mercury.downloads";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

    public DownloadProvider() {
        // The sizes, status and times default to 0, so a row inserted without them reads back 0
        // rather than null.
        super("downloads.db", "downloads", CONTENT_URI, "download_id TEXT, name TEXT, url TEXT, file_path TEXT,"
                + " file_name TEXT, total_bytes INTEGER DEFAULT 0, current_bytes INTEGER DEFAULT 0,"
                + " accept_ranges INTEGER DEFAULT 0, status INTEGER DEFAULT 0,"
                + " create_time INTEGER DEFAULT 0, finish_time INTEGER DEFAULT 0");
    }
}
