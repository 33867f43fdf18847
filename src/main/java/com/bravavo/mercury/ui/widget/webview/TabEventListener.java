/*
 * Declares the callbacks a tab list sends when a tab is switched to, added, removed, focused,
 * changed or changes loading state.
 */
package com.bravavo.mercury.ui.widget.webview;

/**
 * Changes to the tab list, by position.
 */
public interface TabEventListener {
    void onTabSwitched(int position);

    void onTabAdded(int position, int hashCode);

    void onTabLoadingChanged(int position, boolean webViewDisplay);

    void onTabChanged(int position);

    void onTabRemoved(int position, int hashCode);

    void onTabFocused(int position);
}
