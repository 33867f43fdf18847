/*
 * Adapts a ColorUtils item list to rows inflated from item_dashboard_list, each showing a title
 * and URL; tapping a row passes its URL to PrivateDataCleaner.loadUrl.
 */
package com.bravavo.mercury.ui.activities.dashboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.datasource.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the dashboard list: title and address; a tap opens the address in the current tab.
 */
public class DashboardListAdapter extends BaseAdapter {

    private final Context context;
    private List<ColorUtils.Item> items = new ArrayList<ColorUtils.Item>();

    public DashboardListAdapter(Context context, ColorUtils dataManager) {
        this.context = context;
        setItems(dataManager.getItems());
    }

    /**
     * Replaces the backing list by reference without notifying the list view; the caller must call
     * notifyDataSetChanged for it to redraw.
     */
    public void setItems(List<ColorUtils.Item> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its texts and click listener are all set again below so it
        // shows the current item.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_dashboard_list, parent, false);
        final ColorUtils.Item item = items.get(position);
        ((TextView) view.findViewById(R.id.dashboard_list_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.dashboard_list_url)).setText(item.url);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured final item makes a later tap open this row's URL.
                PrivateDataCleaner.getInstance().loadUrl(item.url);
            }
        });
        return view;
    }
}
