package com.bravavo.mercury.utils.data;

/**
 * A group of files the music pages list; each names the file manager's category.
 */
public enum FileCategory {
    TYPE_AUDIO(com.bravavo.mercury.utils.files.FileCategory.TYPE_AUDIO);

    final com.bravavo.mercury.utils.files.FileCategory category;

    FileCategory(com.bravavo.mercury.utils.files.FileCategory category) {
        this.category = category;
    }
}
