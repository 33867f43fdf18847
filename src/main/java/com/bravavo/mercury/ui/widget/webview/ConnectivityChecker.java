/*
 * Static helpers that ask the tab manager singleton for the current tab or its web view, and ask
 * the system connectivity service whether a network is connected.
 */
package com.bravavo.mercury.ui.widget.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.bravavo.mercury.MercuryApplication;

/**
 * The current tab, as the tab manager holds it, and the network state.
 */
public class ConnectivityChecker {

    public static boolean isActiveWebView(WebView webView) {
        // Compares references. A null argument is never active, even when there is no current web
        // view and both sides would be null.
        return webView != null && webView == PrivateDataCleaner.getInstance().getCurrentWebView();
    }

    public static boolean hasCurrentWebView() {
        return getCurrentWebView() != null;
    }

    public static CustomWebView getCurrentWebView() {
        return PrivateDataCleaner.getInstance().getCurrentWebView();
    }

    public static ContentView getCurrentTab() {
        return PrivateDataCleaner.getInstance().getCurrentTab();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MercuryApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
