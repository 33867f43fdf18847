package com.bravavo.mercury.model.items;

import com.bravavo.mercury.download.DownloadController;
import com.bravavo.mercury.download.DownloadTask;
import com.bravavo.mercury.ui.activities.filemanager.browse.model.FileItemComparable;
import com.bravavo.mercury.ui.activities.filemanager.browse.model.FileItemType;
import com.bravavo.mercury.utils.FileUtils;

import java.io.File;

/**
 * A file or folder of a file list, with its selection in the list's selection mode and, while
 * the file is being downloaded, its download.
 */
public class FileItem implements FileItemComparable {

    private String path;
    private final FileItemType type;
    private final long modifiedTime;
    private final long size;
    private boolean selected;
    private DownloadController download;

    /** An entry whose path is set afterwards (a track of the play queue). */
    protected FileItem() {
        type = FileItemType.file;
        modifiedTime = 0;
        size = 0;
    }

    public FileItem(File file) {
        path = file.getAbsolutePath();
        type = file.isDirectory() ? FileItemType.folder : FileItemType.file;
        modifiedTime = file.lastModified();
        size = file.length();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getName() {
        return FileUtils.getFileName(path);
    }

    @Override
    public FileItemType getType() {
        return type;
    }

    @Override
    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DownloadController getDownloadController() {
        return download;
    }

    public void setDownloadTask(DownloadTask task) {
        download = task;
    }

    public boolean isDownloading() {
        return download != null && !download.isFinished();
    }
}
