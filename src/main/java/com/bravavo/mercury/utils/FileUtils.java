package com.bravavo.mercury.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parts of a file path: "/sdcard/docs/report.txt" has the name "report.txt", the base name
 * "report" and the extension "txt"; MIME types; the new file a download is saved to.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
    private static final Pattern DISPOSITION_UTF8 = Pattern.compile("filename\\*\\s*=\\s*(?:UTF-8'[^']*')?([^;]+)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?",
            Pattern.CASE_INSENSITIVE);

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

    /** The MIME type of a file name ("image/png", "video/mp4"), or null if unknown. */
    public static String getMimeCategory(String fileName) {
        String extension = getExtension(fileName).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime != null ? mime : URLConnection.guessContentTypeFromName(fileName);
    }

    /**
     * Creates a new empty file in dir for a download, named from the Content-Disposition header,
     * else from the last part of fallbackName (the URL), with ext added when the name has no
     * extension; "(1)", "(2)", ... are added before the extension to keep an existing file.
     *
     * @return the file, or null when it can't be created
     */
    public static File createDownloadFile(File dir, String contentDisposition, String ext, String contentType,
            String fallbackName) {
        String name = nameFromDisposition(contentDisposition);
        if (TextUtils.isEmpty(name) && fallbackName != null) {
            name = Uri.parse(fallbackName).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        name = name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        if (getExtension(name).isEmpty() && !TextUtils.isEmpty(ext)) {
            name = name + "." + ext;
        }
        String base = getBaseName(name);
        String suffix = name.substring(base.length());
        dir.mkdirs();
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + suffix);
        }
        try {
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            AppUtils.logError("createDownloadFile " + file + ": " + e);
            return null;
        }
    }

    private static String nameFromDisposition(String disposition) {
        if (TextUtils.isEmpty(disposition)) {
            return null;
        }
        Matcher matcher = DISPOSITION_UTF8.matcher(disposition);
        if (matcher.find()) {
            try {
                return URLDecoder.decode(matcher.group(1).trim(), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
        matcher = DISPOSITION.matcher(disposition);
        return matcher.find() ? matcher.group(1).trim() : null;
    }
}
