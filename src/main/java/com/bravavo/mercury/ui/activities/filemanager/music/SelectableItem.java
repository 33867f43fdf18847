package com.bravavo.mercury.ui.activities.filemanager.music;

/**
 * A list entry with its checked state.
 */
public class SelectableItem<T> {

    public T item;
    public boolean selected;

    public SelectableItem(T item) {
        this.item = item;
    }
}
