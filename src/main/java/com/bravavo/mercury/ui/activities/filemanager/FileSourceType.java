package com.bravavo.mercury.ui.activities.filemanager;

/**
 * Where the file screens take their files from; the tag names the fragment that shows them, the
 * type id stands for the source in an intent.
 */
public enum FileSourceType {
    WI_FI_TRANSFER("wifi_transfer"),
    STORAGE("storage");

    private final String tag;

    FileSourceType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public int getTypeId() {
        return ordinal();
    }

    public static FileSourceType fromTypeId(int typeId) {
        return values()[typeId];
    }
}
