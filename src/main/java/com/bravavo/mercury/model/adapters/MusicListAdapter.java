/*
 * Shows the music page's tracks as list rows; click and selection handling come from MusicAdapter,
 * and rows are drawn by bindRow.
 */
package com.bravavo.mercury.model.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;

import java.util.List;

/**
 * The music page's tracks as list rows.
 */
public class MusicListAdapter extends MusicAdapter {

    public MusicListAdapter(Activity activity, List<FileItem> files) {
        super(activity, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the layout differs from the grid form.
        return bindRow(R.layout.music_list_item, position, convertView, parent);
    }
}
