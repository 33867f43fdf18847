package com.bravavo.mercury.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
