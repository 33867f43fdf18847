package com.bravavo.mercury.download;

/**
 * The state of a running download. The FAKE_ states are requests the download loop turns into
 * the real state at its next block.
 */
public enum DownloadStatus {
    UNKOWN, FAKE_ABANDON, ABANDON, FAKE_PAUSED, PAUSED, FINISH, FAIL
}
