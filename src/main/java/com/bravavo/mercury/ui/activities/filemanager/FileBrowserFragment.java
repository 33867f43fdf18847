package com.bravavo.mercury.ui.activities.filemanager;

import android.os.Environment;

import com.bravavo.mercury.model.items.FileItem;

import java.util.List;

/**
 * The file manager's storage page: browses the device's storage from its root (or from the folder
 * in its "_path" argument, as in a sub-folder screen).
 */
public class FileBrowserFragment extends BaseFileManagerFragment {

    @Override
    protected String getInitialPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    protected FileSourceType getSourceType() {
        return FileSourceType.STORAGE;
    }

    /** The shown folder's entries, the live list its grid and list children show. */
    public List<FileItem> getItems() {
        return presenter.getItems();
    }
}
