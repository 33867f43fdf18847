/*
 * Shows tracks as checkable rows. Each row is built by SelectableAdapter's bindRow, and its check
 * box is then set from the item's selected flag. onItemClick flips an item's flag directly,
 * without entering SelectableAdapter's selection mode, and refreshes the list so that the check
 * mark and highlight follow.
 */
package com.bravavo.mercury.model.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.music.SelectableItem;

import java.util.ArrayList;

/**
 * Tracks to pick, each with a check box.
 */
public class TrackListAdapter extends SelectableAdapter {

    public TrackListAdapter(Activity activity) {
        super(activity);
    }

    public ArrayList<SelectableItem<FileItem>> getItems() {
        return items;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        items.get(position).selected = !items.get(position).selected;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // bindRow sets the name and highlight on music_item_name, which this layout holds as a
        // CheckedTextView, so the check state goes on that same view.
        View view = bindRow(R.layout.music_track_item, position, convertView, parent);
        ((CheckedTextView) view.findViewById(R.id.music_item_name)).setChecked(items.get(position).selected);
        return view;
    }
}
