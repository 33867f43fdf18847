package com.bravavo.mercury.utils.files;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media store table a deleted file's entry is removed from.
 */
public enum FileType {
    FILE_IMAGE(MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
    FILE_AUDIO(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

    private final Uri contentUri;

    FileType(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public Uri getContentUri() {
        return contentUri;
    }
}
