package com.bravavo.mercury.download;

import java.io.File;

/**
 * What to download: a new URL (item null) or a stored download to go on with.
 */
public class DownloadRequest {

    /** 0: shown (notification, then the file is offered); 1: quiet (a toast only). */
    public int taskType;
    public ConnectionChecker checker;
    public DownloadInfo item;
    public String url;
    public File saveDir;
    /** The screen the notification opens; null for no notification. */
    public Class<?> notifierClass;
}
