/*
 * Defines what a list entry gives for sorting, and builds comparators from the time/name and
 * reverse choices.
 */
package com.bravavo.mercury.ui.activities.filemanager.browse.model;

import com.bravavo.mercury.model.items.FileItem;

import java.util.Comparator;

/**
 * A sortable entry of a file list; folders come before files in every order.
 */
public interface FileItemComparable {

    FileItemType getType();

    String getName();

    long getModifiedTime();

    static Comparator<FileItemComparable> comparator(final boolean timeSort, final boolean reverse) {
        return new Comparator<FileItemComparable>() {
            @Override
            public int compare(FileItemComparable a, FileItemComparable b) {
                if (a.getType() != b.getType()) {
                    // Checked before reverse, so folders stay first: in reverse name order, folder
                    // "z" still comes before file "a".
                    return a.getType() == FileItemType.folder ? -1 : 1;
                }
                int order = timeSort ? Long.compare(a.getModifiedTime(), b.getModifiedTime())
                        : a.getName().compareToIgnoreCase(b.getName());
                return reverse ? -order : order;
            }
        };
    }
}
