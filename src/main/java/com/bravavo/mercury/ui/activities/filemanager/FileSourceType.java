package com.bravavo.mercury.ui.activities.filemanager;

/**
 * Where the file screens take their files from; the tag names the fragment that shows them.
 */
public enum FileSourceType {
    WI_FI_TRANSFER("wifi_transfer");

    private final String tag;

    FileSourceType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
