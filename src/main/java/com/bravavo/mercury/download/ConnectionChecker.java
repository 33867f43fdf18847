package com.bravavo.mercury.download;

import java.io.File;

/**
 * What a running download reports to: the register of tasks, their events and progress, and
 * whether the network is up.
 */
public interface ConnectionChecker {

    void registerTask(DownloadTask task);

    void removeTask(DownloadTask task);

    void addToPaused(DownloadTask task);

    void dispatchEvent(DownloadEvent event, String name, File file);

    /** Progress from the download loop: percent done, bytes waiting to be read, speed in KB/s. */
    void dispatchProgress(String name, double percent, double remaining, int speed, File file);

    boolean isConnected();
}
