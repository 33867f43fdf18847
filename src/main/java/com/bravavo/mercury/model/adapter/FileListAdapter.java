/*
 * Hands the entry list and the filemanager_list_item row layout to FileItemAdapter; this subclass
 * adds nothing beyond choosing that layout.
 */
package com.bravavo.mercury.model.adapter;

import android.support.v4.app.FragmentActivity;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;

import java.util.List;

/**
 * The storage page's list of a folder's entries.
 */
public class FileListAdapter extends FileItemAdapter {

    public FileListAdapter(FragmentActivity activity, List<FileItem> items) {
        super(activity, items, R.layout.filemanager_list_item);
    }
}
