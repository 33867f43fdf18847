/*
 * A CustomWebView that stores a ContentSlideListener for package code to read. It reports by
 * reference whether it is the tab manager's current web view, and maps suspend and restore onto
 * the inherited doOnPause and doOnResume.
 */
package com.bravavo.mercury.ui.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A tab's page inside its ContentView.
 */
public class InnerWebView extends CustomWebView {

    private ContentSlideListener contentSlideListener;

    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentSlideListener(ContentSlideListener listener) {
        contentSlideListener = listener;
    }

    ContentSlideListener getContentSlideListener() {
        return contentSlideListener;
    }

    /**
     * Whether this is the current tab's page.
     */
    public boolean isActive() {
        // False whenever no tab is current, since the manager then returns null.
        return PrivateDataCleaner.getInstance().getCurrentWebView() == this;
    }

    public void suspend() {
        doOnPause();
    }

    public void restore() {
        doOnResume();
    }
}
