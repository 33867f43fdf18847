/*
 * Builds the engine list once, on the first getInstance call, from two parallel string-array
 * resources. The selected engine's name is kept in AppSettings2 and resolved against the list on
 * every lookup. getSearchUrl combines that lookup with URL-encoding the query.
 */
package com.bravavo.mercury.model.searchengine;

import android.content.Context;
import android.content.res.Resources;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The search engines from the app's resources and the one the user selected (the first by
 * default).
 */
public class SearchEngineManager {

    private static SearchEngineManager instance;

    /**
     * Built in resource order and never changed after construction; getEngines hands out this same
     * list.
     */
    private final List<SearchEngineItem> engines = new ArrayList<SearchEngineItem>();

    private SearchEngineManager(Context context) {
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.search_engine_names);
        String[] urls = res.getStringArray(R.array.search_engine_urls);
        // Loops over the names, so the urls array needs at least as many entries as names; the two
        // are paired by index.
        for (int i = 0; i < names.length; i++) {
            engines.add(new SearchEngineItem(names[i], urls[i]));
        }
    }

    public static synchronized SearchEngineManager getInstance(Context context) {
        if (instance == null) {
            // Keeps only the application context, so the singleton does not hold on to the
            // activity that first asked for it.
            instance = new SearchEngineManager(context.getApplicationContext());
        }
        return instance;
    }

    public List<SearchEngineItem> getEngines() {
        return engines;
    }

    /**
     * The saved name is matched by exact string equality.
     */
    public SearchEngineItem getSelectedEngine() {
        String selected = AppSettings2.getInstance().getSearchEngine();
        for (SearchEngineItem item : engines) {
            if (item.getName().equals(selected)) {
                return item;
            }
        }
        // Falls back to the first engine when nothing was saved (null) or the saved name is no
        // longer in the list. An empty list would throw here.
        return engines.get(0);
    }

    public void setSelectedEngine(SearchEngineItem item) {
        AppSettings2.getInstance().setSearchEngine(item.getName());
    }

    /**
     * The selected engine's URL for the query.
     */
    public String getSearchUrl(String query) {
        try {
            // The query is URL-encoded as UTF-8 and substituted for the engine URL's %s. Example:
            // "a b" encodes to "a+b", so "…?q=%s" becomes "…?q=a+b".
            return String.format(getSelectedEngine().getSearchUrl(), URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is only reached if that
            // rule is broken.
            throw new IllegalStateException(e);
        }
    }
}
