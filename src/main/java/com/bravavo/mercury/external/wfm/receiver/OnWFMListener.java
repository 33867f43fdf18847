package com.bravavo.mercury.external.wfm.receiver;

/**
 * Told when the Wi-Fi transfer server can run (network up and storage mounted) or not.
 */
public interface OnWFMListener {

    void onServAvailable();

    void onServUnavailable();
}
