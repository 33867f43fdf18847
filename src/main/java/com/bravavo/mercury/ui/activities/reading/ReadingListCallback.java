package com.bravavo.mercury.ui.activities.reading;

import com.bravavo.mercury.utils.reading.CursorUtils;

/**
 * The reading list screen, as its pages ask it for their list.
 */
public interface ReadingListCallback {

    CursorUtils getListFor(ReadingTab tab);
}
