/*
 * Backs a list with one simple_list_item_1 text row per title string, reusing recycled rows.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The entries of the strip's long-press menu, one text row each.
 */
public class TabMenuAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is kept by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    private final List<String> titles;

    public TabMenuAdapter(ClassicAddressBarTab tabBar, Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be cast straight to TextView because simple_list_item_1's root view
        // is a TextView.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        row.setText(getItem(position));
        return row;
    }
}
