/*
 * Callback for a tab's close button, receiving the position the tab had when its row was last
 * bound.
 */
package com.bravavo.mercury.model.adapter;

public interface OnTabCloseListener {
    void onTabClose(int position);
}
