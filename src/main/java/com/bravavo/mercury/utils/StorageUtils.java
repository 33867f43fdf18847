package com.bravavo.mercury.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where saved pages and images go.
 */
public class StorageUtils {

    public static File getSaveDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Mercury/SavedPages");
        dir.mkdirs();
        return dir;
    }

    /**
     * Where drawn screenshots are saved.
     */
    public static File getImageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Mercury/Images");
        dir.mkdirs();
        return dir;
    }

    /**
     * Where downloads are saved.
     */
    public static File getDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Mercury/Download");
        dir.mkdirs();
        return dir;
    }
}
