package com.bravavo.mercury.utils.files;

import java.util.Arrays;
import java.util.List;

/**
 * A group of files the file manager lists, known by their extensions.
 */
public enum FileCategory {
    TYPE_AUDIO("mp3", "ogg", "wav", "m4a", "aac", "flac", "mid", "amr"),
    TYPE_DOC("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "htm", "html");

    private final List<String> extensions;

    FileCategory(String... extensions) {
        this.extensions = Arrays.asList(extensions);
    }

    public boolean matches(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
