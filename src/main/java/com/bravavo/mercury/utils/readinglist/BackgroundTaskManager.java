/*
 * Adds a page to the reading list after checking by URL that it is not already there, using the
 * calling activity's content resolver, and shows a confirmation toast either way. The lazily
 * created singleton holds no state.
 */
package com.bravavo.mercury.utils.readinglist;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.webkit.WebView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.utils.AppUtils;

import java.util.UUID;

/**
 * Adds pages to the reading list (the provider's readinglist table).
 */
public class BackgroundTaskManager {

    private static BackgroundTaskManager instance;

    public static synchronized BackgroundTaskManager getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskManager();
        }
        return instance;
    }

    /**
     * Adds the page once; adding it again only confirms it. With no WebView (a shared URL) the
     * URL is the title.
     */
    public void addToReadingList(WebView webView, Activity activity, String url) {
        // An exact match on article_url, the same rule BookmarkSyncHelper uses when merging server
        // items.
        Cursor cursor = activity.getContentResolver().query(ProviderUris.readingListUri,
                new String[]{"_id"}, "article_url = ?", new String[]{url}, null);
        // A null cursor counts as no match, so the page is added.
        boolean present = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (!present) {
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("title", webView != null ? webView.getTitle() : url);
            values.put("article_url", url);
            // A new random uuid goes with the item when it is later sent to the server.
            values.put("uuid", UUID.randomUUID().toString());
            // Both times are the same at creation; the reading lists are sorted newest first by
            // create_time.
            values.put("create_time", now);
            values.put("update_time", now);
            activity.getContentResolver().insert(ProviderUris.readingListUri, values);
        }
        // Shown on both paths, so adding the same page again looks the same as adding it the first
        // time.
        AppUtils.showToast(R.string.toast_added_to_reading_list);
    }
}
