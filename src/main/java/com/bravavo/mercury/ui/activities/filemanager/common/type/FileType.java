package com.bravavo.mercury.ui.activities.filemanager.common.type;

/**
 * The kind of a file, as far as opening it goes, with the MIME type an opener is asked for.
 */
public enum FileType {
    unknown(null), apk("application/vnd.android.package-archive"), image("image/*"), audio("audio/*"),
    video("video/*"), text("text/plain");

    private final String mimeType;

    FileType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
