package com.bravavo.mercury.download;

/**
 * Told when the list of downloads changes.
 */
public interface DownloadStateListener {

    void onTaskAdded(String name);

    void onTaskRemoved(String name);

    void onTasksUpdated();

    void onTasksChanged();
}
