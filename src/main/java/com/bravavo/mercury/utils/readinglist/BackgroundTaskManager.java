package com.bravavo.mercury.utils.readinglist;

import android.app.Activity;
import android.webkit.WebView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pages the user adds to the reading list.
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
     * Adds the page once; adding it again only confirms it.
     */
    public void addToReadingList(WebView webView, Activity activity, String url) {
        List<String> urls = AppSettings2.getInstance().getReadingList();
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        if (!urls.contains(url)) {
            urls.add(url);
            AppSettings2.getInstance().setReadingList(urls);
        }
        AppUtils.showToast(R.string.toast_added_to_reading_list);
    }
}
