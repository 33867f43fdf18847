package com.bravavo.mercury.ui.activities;

import com.bravavo.mercury.ui.widget.webview.ContentView;

/**
 * A tab closed in the tab switcher, held so undo can put it back where it was.
 */
class ClosedTab {
    ContentView contentView;
    int position;
    int selectedIndex;

    ClosedTab(FlipTabsActivity activity) {
    }
}
