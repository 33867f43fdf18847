/*
 * Each constant pairs its pager position with the string resource for its tab title: INBOX is 0
 * and POCKET is 1, in declaration order.
 */
package com.bravavo.mercury.ui.activities.reading;

import com.bravavo.mercury.R;

/**
 * The reading list's pages, in pager order.
 */
public enum ReadingTab {
    INBOX(0, R.string.reading_tab_inbox),
    POCKET(1, R.string.reading_tab_pocket);

    private final int position;
    private final int title;

    ReadingTab(int position, int title) {
        this.position = position;
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public int getTitle() {
        return title;
    }
}
