package com.bravavo.mercury.utils.files;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.widget.common.listener.ActionListener;
import com.bravavo.mercury.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files of a category on the device's storage and deletes files.
 */
public class FileManager {

    private static FileManager instance;

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * A new list of the category's files anywhere under the storage root (hidden folders left
     * out), in no set order.
     */
    public List<FileItem> getFiles(FileCategory category) {
        List<FileItem> items = new ArrayList<FileItem>();
        collect(Environment.getExternalStorageDirectory(), category, items);
        return items;
    }

    private void collect(File dir, FileCategory category, List<FileItem> items) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    collect(file, category, items);
                }
            } else if (category.contains(FileUtils.getExtension(file.getName()))) {
                items.add(new FileItem(file));
            }
        }
    }

    /**
     * Deletes the files (folders with what they hold) and their entries in the type's media
     * table where there is one, then tells the listener on the main thread.
     */
    public void deleteFiles(Activity activity, List<String> paths, FileType type, final ActionListener listener) {
        for (String path : paths) {
            delete(new File(path));
            try {
                activity.getContentResolver().delete(type.getContentUri(), MediaStore.MediaColumns.DATA + "=?",
                        new String[]{path});
            } catch (RuntimeException e) {
                // no media store here (or no access to it): the file itself is gone
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAction(null, null);
                }
            });
        }
    }

    /** deleteFiles under the music page's name. */
    public void delete(Activity activity, ArrayList<String> paths, FileType type,
                       ActionListener listener) {
        deleteFiles(activity, paths, type, listener);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
