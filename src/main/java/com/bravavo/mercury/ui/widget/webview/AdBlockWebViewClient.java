package com.bravavo.mercury.ui.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Every tab's web view client: it tells the tab manager when a page starts and finishes.
 */
public class AdBlockWebViewClient extends WebViewClient {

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
