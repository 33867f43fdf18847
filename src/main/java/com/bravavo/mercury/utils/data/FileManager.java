package com.bravavo.mercury.utils.data;

import com.bravavo.mercury.model.items.FileItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The file manager's index as the music pages use it: the files of a category, by path.
 */
public class FileManager {

    private static final FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    public List<FileItem> getFiles(FileCategory category) {
        List<FileItem> files = com.bravavo.mercury.utils.files.FileManager.getInstance().getFiles(category.category);
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                return a.getPath().compareTo(b.getPath());
            }
        });
        return files;
    }
}
