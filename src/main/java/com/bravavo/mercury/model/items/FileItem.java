package com.bravavo.mercury.model.items;

import java.io.File;

/**
 * A file shown in the file manager's pages.
 */
public class FileItem {

    private String path;
    private boolean selected;

    public FileItem() {
    }

    public FileItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file's name without its folder. */
    public String getName() {
        return new File(path).getName();
    }

    public long getModifiedTime() {
        return new File(path).lastModified();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
