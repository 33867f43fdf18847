/*
 * Callback for showing or hiding a tab's content; InnerWebView holds one.
 */
package com.bravavo.mercury.ui.widget.webview;

public interface ContentSlideListener {
    void showContent();

    void hideContent();
}
