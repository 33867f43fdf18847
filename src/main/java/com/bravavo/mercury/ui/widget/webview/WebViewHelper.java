package com.bravavo.mercury.ui.widget.webview;

/**
 * What the current tab shows.
 */
public class WebViewHelper {

    /**
     * The current tab shows a web page, not the dashboard.
     */
    public static boolean isWebPage() {
        CustomWebView webView = ConnectivityChecker.getCurrentWebView();
        return webView != null && !CustomWebView.isEmptyDashboardView(webView);
    }
}
