/*
 * Binds the play queue's tracks to a list and routes its taps. A tap checks or unchecks a track
 * while SelectableAdapter's selection mode is on; otherwise it opens the whole queue in the
 * playback service, starting at that track. A long press enters selection mode with the pressed
 * track checked, then has the ActionModeCallback start its action mode and refresh for the new
 * selection. setSelectionListener must be called before any tap that changes the selection, since
 * both handlers call the callback.
 */
package com.bravavo.mercury.model.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.music.PlaybackManager;
import com.bravavo.mercury.ui.activities.filemanager.music.SelectableItem;
import com.bravavo.mercury.utils.actionmode.ActionModeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue's tracks. A tap plays that track; a long press starts checking tracks, and then
 * a tap checks or unchecks one.
 */
public class PlayListAdapter extends SelectableAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Told when the action mode should start and whenever the checked set changes.
     */
    private ActionModeCallback listener;

    public PlayListAdapter(Context context, Activity activity) {
        super(activity);
    }

    public Iterable<SelectableItem<FileItem>> getItems() {
        return items;
    }

    /**
     * Walks getSelectedPositions, which runs from the first position, so the checked items come
     * out in queue order; the list is empty when nothing is checked.
     */
    public List<SelectableItem<FileItem>> getSelectedItems() {
        List<SelectableItem<FileItem>> selected = new ArrayList<SelectableItem<FileItem>>();
        for (int position : getSelectedPositions()) {
            selected.add(items.get(position));
        }
        return selected;
    }

    public void setSelectionListener(ActionModeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // toggle returns true only in selection mode, so outside it the tap falls through to
        // playback. Example: with tracks A, B and C and no selection mode, tapping position 1
        // opens all three paths and starts at B.
        if (toggle(position)) {
            listener.onSelectionChanged();
        } else if (PlaybackManager.service != null) {
            PlaybackManager.service.open(getPaths(), position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Already selecting: the press is reported as not handled, and no second action mode is
        // started.
        if (!startSelecting(position)) {
            return false;
        }
        listener.startActionMode();
        listener.onSelectionChanged();
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Name and highlight come from bindRow.
        return bindRow(R.layout.music_list_item, position, convertView, parent);
    }
}
