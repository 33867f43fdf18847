package com.bravavo.mercury.utils;

import java.io.File;

/**
 * Parts of a file path: "/sdcard/docs/report.txt" has the name "report.txt", the base name
 * "report" and the extension "txt".
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The text after the name's last dot, or "" when the name has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }
}
