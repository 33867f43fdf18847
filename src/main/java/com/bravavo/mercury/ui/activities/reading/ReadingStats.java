package com.bravavo.mercury.ui.activities.reading;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bravavo.mercury.providers.ProviderUris;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The reading list's figures for the summary screen, read from the provider: inbox items still
 * to read, inbox items archived (status 1), and the Pocket list. Per summary tab it keeps the
 * lines to show: unread titles, archived titles, and the sites the saved articles come from.
 */
public class ReadingStats {

    /** The readinglist status of an archived item. */
    static final int STATUS_ARCHIVED = 1;

    private final List<String> articles = new ArrayList<String>();
    private final List<String> archived = new ArrayList<String>();
    private final List<String> sites = new ArrayList<String>();
    private int pocketCount;

    /** Reads the provider; call it off the main thread. */
    public static ReadingStats load(Context context) {
        ReadingStats stats = new ReadingStats();
        Map<String, Integer> siteCounts = new LinkedHashMap<String, Integer>();
        Cursor cursor = context.getContentResolver().query(ProviderUris.readingListUri,
                new String[]{"title", "article_url", "status"}, null, null, "create_time DESC, _id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String url = cursor.getString(1);
                String title = TextUtils.isEmpty(cursor.getString(0)) ? url : cursor.getString(0);
                (cursor.getInt(2) == STATUS_ARCHIVED ? stats.archived : stats.articles).add(title);
                String host = url == null ? null : Uri.parse(url).getHost();
                if (!TextUtils.isEmpty(host)) {
                    Integer count = siteCounts.get(host);
                    siteCounts.put(host, count == null ? 1 : count + 1);
                }
            }
            cursor.close();
        }
        for (Map.Entry<String, Integer> site : siteCounts.entrySet()) {
            stats.sites.add(site.getKey() + " (" + site.getValue() + ")");
        }
        cursor = context.getContentResolver().query(ProviderUris.pocketReadingListTempUri, new String[]{"_id"},
                null, null, null);
        if (cursor != null) {
            stats.pocketCount = cursor.getCount();
            cursor.close();
        }
        return stats;
    }

    public int getUnreadCount() {
        return articles.size();
    }

    public int getArchivedCount() {
        return archived.size();
    }

    public int getPocketCount() {
        return pocketCount;
    }

    /** The lines of a summary tab: 0 unread articles, 1 archived ones, 2 sites. */
    public List<String> getLines(int tab) {
        return tab == 0 ? articles : tab == 1 ? archived : sites;
    }
}
