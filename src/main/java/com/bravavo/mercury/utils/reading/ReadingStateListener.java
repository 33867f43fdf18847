package com.bravavo.mercury.utils.reading;

/**
 * Told when a reading-list sync starts (true) and ends (false).
 */
public interface ReadingStateListener {

    void onSyncStateChanged(boolean syncState);
}
