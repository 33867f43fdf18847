package com.sync;

/**
 * Told when a cloud sync has completed.
 */
public interface SyncListener {

    void onSyncCompleted();
}
