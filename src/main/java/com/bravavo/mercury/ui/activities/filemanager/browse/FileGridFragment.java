/*
 * Reads entries by position from the parent FileBrowserFragment's list, so it works only as that
 * page's child; refresh redraws whatever the flag says.
 */
package com.bravavo.mercury.ui.activities.filemanager.browse;

import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.FileBrowserFragment;
import com.bravavo.mercury.ui.activities.filemanager.browser.GridFileFragment;

/**
 * The file browser page's grid of the folder's entries.
 */
public class FileGridFragment extends GridFileFragment implements FileListView {

    @Override
    public FileItem getItem(int position) {
        return ((FileBrowserFragment) getParentFragment()).getItems().get(position);
    }

    @Override
    public void refresh(boolean changed) {
        refresh();
    }
}
