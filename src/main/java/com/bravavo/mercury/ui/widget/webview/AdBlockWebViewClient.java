package com.bravavo.mercury.ui.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every tab's web view client: it tells the tab manager when a page starts and finishes.
 */
public class AdBlockWebViewClient extends WebViewClient {

    private final Map<String, Set<String>> blockedAds = new HashMap<String, Set<String>>();

    /**
     * The ads blocked on the page at this URL, or null when none were.
     */
    public Set<String> getBlockedAds(String url) {
        return blockedAds.get(url);
    }

    /**
     * The ad-block data was cleared: the page's record starts again.
     */
    public void refreshBlockedAds(String url) {
        blockedAds.remove(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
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
}
