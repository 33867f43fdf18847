/*
 * Supplies the overflow menu's rows from two fixed title tables, switched by the expanded flag.
 * Collapsed it shows four rows ending with "forward"; expanded it shows seven rows without it.
 * Items are built as new OverflowItem objects on request, and ids are the title resource ids.
 */
package com.bravavo.mercury.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavo.mercury.R;

/**
 * The overflow menu's rows. Collapsed it ends with "forward", which expands it to every row.
 */
public class OverflowAdapter extends BaseAdapter {

    /**
     * Four rows; the last, "forward", is the row meant to expand the menu.
     */
    private static final int[] COLLAPSED = {
            R.string.add_to_speeddial, R.string.add_to_bookmark, R.string.add_to_reading_list, R.string.forward
    };
    /**
     * Seven rows: the first three match the collapsed table, and "forward" is replaced by four
     * more actions.
     */
    private static final int[] EXPANDED = {
            R.string.add_to_speeddial, R.string.add_to_bookmark, R.string.add_to_reading_list,
            R.string.save_web_page, R.string.send_link, R.string.copy_url, R.string.set_as_homepage
    };

    private final Context context;
    private boolean expanded;

    public OverflowAdapter(Context context) {
        this.context = context;
    }

    public void setExpanded(boolean expanded) {
        // Notifies only on a real change, so repeating the current state does not redraw.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }

    private int[] getTitles() {
        return expanded ? EXPANDED : COLLAPSED;
    }

    @Override
    public int getCount() {
        return getTitles().length;
    }

    /**
     * Builds a new OverflowItem on each call; two calls for one position give distinct objects
     * with equal titles.
     */
    public OverflowItem getMenuItem(int position) {
        return new OverflowItem(getTitles()[position]);
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The title's resource id is the item id, so a row shared by both tables keeps its id when
        // the menu expands.
        return getTitles()[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.overflow_item, parent, false));
        view.setText(getTitles()[position]);
        return view;
    }
}
