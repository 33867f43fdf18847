package com.bravavo.mercury.utils.data;

import com.bravavo.mercury.model.items.FileItem;

/**
 * The file manager's index, reached under the music pages' names.
 */
public class FileManager {

    private static final FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    public Iterable<FileItem> getFiles(FileCategory category) {
        return com.bravavo.mercury.utils.files.FileManager.getInstance().getFiles(category.category);
    }
}
