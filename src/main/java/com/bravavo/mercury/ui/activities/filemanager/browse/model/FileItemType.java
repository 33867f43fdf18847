package com.bravavo.mercury.ui.activities.filemanager.browse.model;

/**
 * What an entry of a file list is.
 */
public enum FileItemType {
    folder, file
}
