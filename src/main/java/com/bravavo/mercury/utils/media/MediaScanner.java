package com.bravavo.mercury.utils.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a new file to the media scanner, so galleries and players see it.
 */
public class MediaScanner {

    public static void scanFile(Context context, File file,
            MediaScannerConnection.OnScanCompletedListener listener) {
        if (file.isFile()) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, listener);
        }
    }
}
