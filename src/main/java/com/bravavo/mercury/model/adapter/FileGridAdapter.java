/*
 * Shows a folder's entries on the storage page as grid cells by passing the grid cell layout to
 * FileItemAdapter, which does all the binding.
 */
package com.bravavo.mercury.model.adapter;

import android.support.v4.app.FragmentActivity;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;

import java.util.List;

/**
 * The storage page's grid of a folder's entries.
 */
public class FileGridAdapter extends FileItemAdapter {

    public FileGridAdapter(FragmentActivity activity, List<FileItem> items) {
        super(activity, items, R.layout.filemanager_grid_item);
    }
}
