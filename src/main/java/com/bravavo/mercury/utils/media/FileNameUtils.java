package com.bravavo.mercury.utils.media;

import android.net.Uri;

import com.bravavo.mercury.utils.FileUtils;

/**
 * File names taken from URLs.
 */
public class FileNameUtils {

    /** The extension of the URL's (or name's) last path part, without query; "" if none. */
    public static String guessExtension(String name) {
        String last = name == null ? null : Uri.parse(name).getLastPathSegment();
        return last == null ? "" : FileUtils.getExtension(last);
    }
}
