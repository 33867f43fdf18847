package com.bravavo.mercury.ui.activities.filemanager.browse;

import com.bravavo.mercury.model.items.FileItem;

/**
 * The grid or list child a file browser page shows its folder in.
 */
public interface FileListView {

    FileItem getItem(int position);

    /** Redraws the entries; changed when the entries themselves changed. */
    void refresh(boolean changed);

    /** Starts the selection mode. */
    void startEditMode();
}
