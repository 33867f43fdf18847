package com.bravavo.mercury.ui.activities.filemanager.common.util;

import com.bravavo.mercury.ui.activities.filemanager.common.type.FileType;
import com.bravavo.mercury.utils.FileUtils;

/**
 * The kind of a file, from its name.
 */
public class FileTypeUtils {

    public static FileType getFileType(String path) {
        if ("apk".equalsIgnoreCase(FileUtils.getExtension(path))) {
            return FileType.apk;
        }
        String mime = FileUtils.getMimeCategory(path);
        if (mime != null) {
            for (FileType type : FileType.values()) {
                String prefix = type.getMimeType() == null ? null : type.getMimeType().split("/")[0] + "/";
                if (prefix != null && mime.startsWith(prefix)) {
                    return type;
                }
            }
        }
        return FileType.unknown;
    }
}
