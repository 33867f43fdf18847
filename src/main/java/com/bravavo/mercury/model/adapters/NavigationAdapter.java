/*
 * Feeds a sticky-header grid of navigation sites, with one header id per run of consecutive items
 * sharing a category. getView shows an item's title and getHeaderView shows its category. The grid
 * asks for header ids by position, and this adapter works them out by scanning from the start, so
 * items must already be grouped by category for each category to get one header.
 */
package com.bravavo.mercury.model.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.NavigationItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation sites, one header per run of items of the same category.
 */
public class NavigationAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private final Context context;
    private List<NavigationItem> items = new ArrayList<NavigationItem>();

    public NavigationAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<NavigationItem> items) {
        // A null list is stored as an empty list, so counts and lookups never see null.
        this.items = items == null ? new ArrayList<NavigationItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Null for the grid's header and filler cells (negative positions).
     */
    @Override
    public Object getItem(int position) {
        return position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Counts category changes from the first item up to position, which costs time in
        // proportion to the position. Example: categories [A, A, B, B, A] give ids 0, 0, 1, 1, 2,
        // so A gets a second header where it reappears. String.valueOf makes two null categories
        // compare equal.
        long id = 0;
        for (int i = 1; i <= position; i++) {
            if (!String.valueOf(items.get(i).getCategory()).equals(String.valueOf(items.get(i - 1).getCategory()))) {
                id++;
            }
        }
        return id;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_navigation_header, parent, false));
        // The header for a run shows the category of the item at the position the grid passes in.
        view.setText(items.get(position).getCategory());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_navigation, parent, false));
        view.setText(items.get(position).getTitle());
        return view;
    }
}
