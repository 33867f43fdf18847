package com.bravavo.mercury.ui.widget.webview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavo.mercury.model.adblock.AdBlockRules;
import com.bravavo.mercury.providers.AdBlockProvider;
import com.bravavo.mercury.settings.AppSettings2;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every tab's web view client: it tells the tab manager when a page starts and finishes, and while
 * ad blocking is on it answers the page's requests to ad hosts with an empty response, recording
 * each blocked host for the page and in the blocked-ad counts.
 */
public class AdBlockWebViewClient extends WebViewClient {

    private final Map<String, Set<String>> blockedAds = new ConcurrentHashMap<String, Set<String>>();
    /** The page now loading; requests come on other threads, where the web view can't be asked. */
    private volatile String pageUrl;

    /**
     * The ads blocked on the page at this URL, or null when none were.
     */
    public Set<String> getBlockedAds(String url) {
        return url == null ? null : blockedAds.get(url);
    }

    /**
     * The ad-block data was cleared: the page's record starts again.
     */
    public void refreshBlockedAds(String url) {
        if (url != null) {
            blockedAds.remove(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageUrl = url;
        refreshBlockedAds(url);
        CustomWebView webView = (CustomWebView) view;
        webView.startLoading();
        PrivateDataCleaner.getInstance().onPageChanged(webView);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        CustomWebView webView = (CustomWebView) view;
        webView.finishLoading();
        PrivateDataCleaner.getInstance().onPageChanged(webView);
    }

    /**
     * Every request of the page comes here (the newer form hands on its URL to this one).
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Context context = view.getContext();
        if (!AppSettings2.getAdBlockSettings().isEnabled()) {
            return null;
        }
        String host = AdBlockRules.getInstance(context).match(url);
        if (host == null) {
            return null;
        }
        String page = pageUrl;
        if (page != null) {
            synchronized (blockedAds) {
                Set<String> ads = blockedAds.get(page);
                if (ads == null) {
                    ads = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                    blockedAds.put(page, ads);
                }
                ads.add(host);
            }
        }
        countBlocked(context.getContentResolver(), host);
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }

    private static synchronized void countBlocked(ContentResolver resolver, String host) {
        long count = 0;
        Cursor cursor = resolver.query(AdBlockProvider.CONTENT_URI, new String[]{"adblock_count"},
                "adblock_domain=?", new String[]{host}, null);
        boolean found = false;
        if (cursor != null) {
            found = cursor.moveToFirst();
            if (found) {
                count = cursor.getLong(0);
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("adblock_count", count + 1);
        values.put("adblock_last_updated", System.currentTimeMillis());
        if (found) {
            resolver.update(AdBlockProvider.CONTENT_URI, values, "adblock_domain=?", new String[]{host});
        } else {
            values.put("adblock_domain", host);
            resolver.insert(AdBlockProvider.CONTENT_URI, values);
        }
    }
}
