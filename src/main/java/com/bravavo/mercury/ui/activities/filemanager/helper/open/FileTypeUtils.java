/*
 * Maps a file's extension to a FileType through a lookup table filled once in a static block.
 * Extensions not in the table give unknown.
 */
package com.bravavo.mercury.ui.activities.filemanager.helper.open;

import com.bravavo.mercury.ui.activities.filemanager.common.type.FileType;
import com.bravavo.mercury.utils.FileUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A file's type from its extension (in any case); unknown for others.
 */
public class FileTypeUtils {

    /**
     * Keys are lowercase extensions without a dot; each extension maps to one type.
     */
    private static final Map<String, FileType> TYPES = new HashMap<String, FileType>();

    static {
        put(FileType.pdf, "pdf");
        put(FileType.text, "txt", "csv", "log", "xml", "json");
        put(FileType.document, "doc", "docx", "rtf", "odt", "xls", "xlsx", "ods", "ppt", "pptx", "odp", "epub");
        put(FileType.image, "jpg", "jpeg", "png", "gif", "bmp", "webp");
        put(FileType.audio, "mp3", "wav", "ogg", "m4a", "aac", "flac", "amr");
        put(FileType.video, "mp4", "3gp", "mkv", "webm", "avi");
        put(FileType.html, "htm", "html", "mht");
        put(FileType.archive, "zip", "rar", "7z", "gz", "tar");
        put(FileType.apk, "apk");
    }

    private static void put(FileType type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    public static FileType getFileType(String path) {
        // Locale.US keeps lowercasing stable in every locale; an extension "JPG" becomes "jpg" and
        // maps to image.
        FileType type = TYPES.get(FileUtils.getExtension(path).toLowerCase(Locale.US));
        return type != null ? type : FileType.unknown;
    }
}
