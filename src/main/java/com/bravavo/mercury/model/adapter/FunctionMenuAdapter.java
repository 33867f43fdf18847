/*
 * Supplies the plugin menu's tool grid from one fixed table of MenuEntry values. Each cell shows
 * the entry's icon and title, and an item's id is the entry's own id, so a click can be told apart
 * without relying on its position.
 */
package com.bravavo.mercury.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.popview.MenuEntry;

/**
 * The plugin menu's tools.
 */
public class FunctionMenuAdapter extends BaseAdapter {

    /**
     * Array order is display order; the nine entries are fixed and shared by all instances.
     */
    private static final MenuEntry[] ENTRIES = {
            new MenuEntry(MenuEntry.FIND_IN_PAGE, R.string.tool_find_in_page, R.drawable.ic_tool_find_in_page),
            new MenuEntry(MenuEntry.AD_BLOCK, R.string.tool_ad_block, R.drawable.ic_tool_ad_block),
            new MenuEntry(MenuEntry.NEW_DOWNLOAD, R.string.tool_new_download, R.drawable.ic_tool_new_download),
            new MenuEntry(MenuEntry.GALLERY, R.string.tool_gallery, R.drawable.ic_tool_gallery),
            new MenuEntry(MenuEntry.SCREENSHOT, R.string.tool_screenshot, R.drawable.ic_tool_screenshot),
            new MenuEntry(MenuEntry.VIEW_SOURCE, R.string.tool_view_source, R.drawable.ic_tool_view_source),
            new MenuEntry(MenuEntry.RELOAD, R.string.tool_reload, R.drawable.ic_tool_reload),
            new MenuEntry(MenuEntry.OPEN_WITH, R.string.tool_open_with, R.drawable.ic_tool_open_with),
            new MenuEntry(MenuEntry.WIFI_TRANSFER, R.string.tool_wifi_transfer, R.drawable.ic_tool_wifi_transfer)
    };

    private final Context context;

    public FunctionMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ENTRIES.length;
    }

    @Override
    public Object getItem(int position) {
        return ENTRIES[position];
    }

    @Override
    public long getItemId(int position) {
        // Returns the MenuEntry's id constant rather than the position.
        return ENTRIES[position].getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both icon and title are reset on every bind, since the view may be recycled from another
        // cell.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(ENTRIES[position].getIconRes());
        ((TextView) view.findViewById(R.id.title)).setText(ENTRIES[position].getTitleRes());
        return view;
    }
}
