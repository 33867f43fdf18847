package com.bravavo.mercury.ui.widget.webview;

import android.graphics.Bitmap;

/**
 * A tab's page changed: its title, its icon, or whether it finished loading.
 */
public interface TabBarDataChangeListener {
    void onTitleChanged(CustomWebView view, String title);

    void onPageStarted(CustomWebView view, String title, Bitmap favicon);

    void onLoadingStateChanged(CustomWebView view, boolean finished);
}
