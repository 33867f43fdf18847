/*
 * Callback told whether the header is now shown (true) or hidden.
 */
package com.bravavo.mercury.ui.widget.webview;

public interface HeaderChangedListener {
    void onHeaderChanged(boolean shown);
}
