package com.bravavo.mercury.download;

/**
 * What happened to a download, as told to the download listeners.
 */
public enum DownloadEvent {
    STARTED, COMPLETED, CANCELED, PAUSED, FAILED
}
