package com.bravavo.mercury.download;

/**
 * Controls one download: pause, cancel and the state a download list shows.
 */
public interface DownloadController {

    void cancel();

    void pause();

    boolean canStart();

    boolean isReady();

    boolean isPaused();

    boolean isPausePending();

    boolean isFinished();

    String getSavePath();

    double getProgress();

    double getSpeed();
}
