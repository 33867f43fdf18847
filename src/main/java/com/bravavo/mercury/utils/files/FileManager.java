package com.bravavo.mercury.utils.files;

import android.app.Activity;
import android.os.Environment;

import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.widget.dialogs.callbacks.ActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files on external storage, by category; deletes files.
 */
public class FileManager {

    private static final FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    /** Every file of the category under external storage, by path (a fresh list each call). */
    public List<FileItem> getFiles(FileCategory category) {
        List<FileItem> files = new ArrayList<FileItem>();
        collect(Environment.getExternalStorageDirectory(), category, files);
        return files;
    }

    private void collect(File dir, FileCategory category, List<FileItem> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, category, files);
            } else if (category.matches(child.getName())) {
                files.add(new FileItem(child.getAbsolutePath()));
            }
        }
    }

    /** Deletes the files, then tells the listener. */
    public void delete(Activity activity, ArrayList<String> paths, FileType type, ActionListener listener) {
        for (String path : paths) {
            new File(path).delete();
        }
        if (listener != null) {
            listener.onAction(null, null);
        }
    }
}
