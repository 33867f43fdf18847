/*
 * Wraps each track in a SelectableItem and serves two modes through the list's click callbacks. A
 * long press asks the superclass to start selecting and, if it does, tells the
 * SelectionModeCallback to start and to update. While selecting, a tap toggles that track and
 * updates the callback; otherwise a tap opens MusicPlayerActivity with the paths from getPaths and
 * the tapped position. Row drawing is left to subclasses, which pick a layout for bindRow.
 */
package com.bravavo.mercury.model.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.music.MusicPlayerActivity;
import com.bravavo.mercury.ui.activities.filemanager.music.SelectableItem;
import com.bravavo.mercury.utils.actionmode.SelectionModeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The music page's tracks. A tap plays the page's tracks from the one tapped; a long press starts
 * checking tracks, and then a tap checks or unchecks one.
 */
public abstract class MusicAdapter extends SelectableAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private final Activity activity;
    private SelectionModeCallback callback;

    public MusicAdapter(Activity activity, List<FileItem> files) {
        super(activity);
        this.activity = activity;
        setFiles(files);
    }

    /**
     * Builds a new wrapper list, so earlier check marks are lost; files must not be null.
     */
    public void setFiles(List<FileItem> files) {
        ArrayList<SelectableItem<FileItem>> list = new ArrayList<SelectableItem<FileItem>>();
        for (FileItem file : files) {
            list.add(new SelectableItem<FileItem>(file));
        }
        setItems(list);
    }

    /**
     * Exposes the superclass's items as raw SelectableItem lists for callers that need no type
     * parameter.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ArrayList<SelectableItem> getItems() {
        return (ArrayList) items;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Iterable<SelectableItem> getAllItems() {
        return (Iterable) items;
    }

    public void setSelectionCallback(SelectionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When toggle reports a handled tap, the callback must already be set, or this throws.
        if (toggle(position)) {
            callback.updateSelection();
            return;
        }
        // The player receives every path from getPaths together with the tapped position, so
        // playback starts at that track and can continue through the rest.
        activity.startActivity(new Intent(activity, MusicPlayerActivity.class)
                .putExtra(MusicPlayerActivity.EXTRA_PATHS, getPaths())
                .putExtra(MusicPlayerActivity.EXTRA_POSITION, position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false when selection does not start lets the list handle the long press
        // itself.
        if (!startSelecting(position)) {
            return false;
        }
        callback.startSelection();
        callback.updateSelection();
        return true;
    }
}
