package com.bravavo.mercury.model.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.music.SelectableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of files that can be checked, each row showing the file's name (checked rows stand out).
 */
abstract class SelectableAdapter extends BaseAdapter {

    protected final Context context;
    protected ArrayList<SelectableItem<FileItem>> items = new ArrayList<SelectableItem<FileItem>>();
    private boolean selectionMode;

    SelectableAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<SelectableItem<FileItem>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectableItem<FileItem> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Leaving selection mode unchecks every item. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            setAllSelected(false);
        }
        notifyDataSetChanged();
    }

    /** In selection mode, checks or unchecks the item; returns whether it did. */
    protected boolean toggle(int position) {
        if (selectionMode) {
            items.get(position).selected = !items.get(position).selected;
            notifyDataSetChanged();
        }
        return selectionMode;
    }

    /** Enters selection mode with the item checked; returns false when already in it. */
    protected boolean startSelecting(int position) {
        if (selectionMode) {
            return false;
        }
        selectionMode = true;
        items.get(position).selected = true;
        notifyDataSetChanged();
        return true;
    }

    public void setAllSelected(boolean selected) {
        for (SelectableItem<FileItem> item : items) {
            item.selected = selected;
        }
    }

    public void invertSelection() {
        for (SelectableItem<FileItem> item : items) {
            item.selected = !item.selected;
        }
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                positions.add(i);
            }
        }
        return positions;
    }

    /** The paths of all items, in order. */
    public String[] getPaths() {
        String[] paths = new String[items.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = items.get(i).item.getPath();
        }
        return paths;
    }

    /** A row of the layout with the file's name in music_item_name. */
    protected View bindRow(int layout, int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        SelectableItem<FileItem> item = items.get(position);
        ((TextView) view.findViewById(R.id.music_item_name)).setText(new File(item.item.getPath()).getName());
        view.setBackgroundResource(item.selected ? R.color.music_selected : android.R.color.transparent);
        return view;
    }
}
