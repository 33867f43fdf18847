package com.bravavo.mercury.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where saved pages go.
 */
public class StorageUtils {

    public static File getSaveDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Mercury/SavedPages");
        dir.mkdirs();
        return dir;
    }
}
