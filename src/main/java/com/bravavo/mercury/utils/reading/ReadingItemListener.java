package com.bravavo.mercury.utils.reading;

/**
 * Told when the reading-list data changed.
 */
public interface ReadingItemListener {

    void onReadingChanged();
}
