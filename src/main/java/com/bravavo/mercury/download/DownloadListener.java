/*
 * Callbacks for a download's progress and end; SyncManager posts them on the main thread, choosing
 * the method from the DownloadEvent.
 */
package com.bravavo.mercury.download;

import java.io.File;

/**
 * Told about each download's progress and end.
 */
public interface DownloadListener {

    void onTaskUpdated(String name);

    void onTaskCompleted(String name, File file);

    void onTaskFailed(String name, File file);

    void onTaskCanceled(String name, File file);

    void onTaskFileReady(String name, File file);

    void onTaskProgress(String name, double percent, double remaining, int speed, File file);
}
