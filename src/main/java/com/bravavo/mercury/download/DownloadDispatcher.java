package com.bravavo.mercury.download;

/**
 * Runs download tasks; each task takes its configuration from here.
 */
public abstract class DownloadDispatcher {

    public final DownloadConfig config;

    protected DownloadDispatcher(DownloadConfig config) {
        this.config = config;
    }
}
