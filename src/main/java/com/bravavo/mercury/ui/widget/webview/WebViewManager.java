package com.bravavo.mercury.ui.widget.webview;

import android.text.TextUtils;

import com.bravavo.mercury.settings.AppSettings2;

/**
 * Page-level actions on the current tab.
 */
public class WebViewManager {

    private static WebViewManager instance;

    public static synchronized WebViewManager getInstance() {
        if (instance == null) {
            instance = new WebViewManager();
        }
        return instance;
    }

    /**
     * Loads the home page chosen with "set as home page", else the dashboard.
     */
    public void goHome() {
        String homePage = AppSettings2.getInstance().getHomePage();
        PrivateDataCleaner.getInstance().loadUrl(
                TextUtils.isEmpty(homePage) ? PrivateDataCleaner.DASHBOARD_URL : homePage);
    }
}
