package com.bravavo.mercury.ui.widget.webview;

import android.webkit.WebView;

/**
 * The current tab, as the tab manager holds it.
 */
public class ConnectivityChecker {

    public static boolean isActiveWebView(WebView webView) {
        return webView != null && webView == PrivateDataCleaner.getInstance().getCurrentWebView();
    }
}
