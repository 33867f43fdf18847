package com.bravavo.mercury.utils.files;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A kind of file the file manager gathers from storage, known by its extensions.
 */
public enum FileCategory {
    TYPE_AUDIO("mp3", "ogg", "wav", "m4a", "aac", "flac", "mid", "amr"),
    TYPE_DOC("pdf", "txt", "doc", "docx", "rtf", "odt", "xls", "xlsx", "ods", "csv", "ppt", "pptx", "odp", "epub");

    private final Set<String> extensions;

    FileCategory(String... extensions) {
        this.extensions = new HashSet<String>(Arrays.asList(extensions));
    }

    public boolean contains(String extension) {
        return extensions.contains(extension.toLowerCase(Locale.US));
    }
}
