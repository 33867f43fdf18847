/*
 * Builds the main menu grid from MenuModule: the state menus map gives each key's current item,
 * the order list gives the sequence, and the selected list filters it. The key list is rebuilt in
 * the constructor and on every notifyDataSetChanged, so a refresh picks up changed selections,
 * order and state icons. Each cell shows the item's icon, tinted when its IconSpec has a colour,
 * and its title.
 */
package com.bravavo.mercury.model.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.menu.MenuItem;
import com.bravavo.mercury.model.menu.MenuModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main menu: the selected keys in the user's order, each drawn as its current state shows
 * (night, no-image and private items change while on). Items are the keys' names.
 */
public class MenuListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> keys = new ArrayList<String>();
    /**
     * Replaced on each load with whatever getStateMenus returns at that moment.
     */
    private Map<String, MenuItem> menus;

    public MenuListAdapter(Context context) {
        this.context = context;
        load();
    }

    /**
     * Example: order [a, b, c] and selected [c, a] with items for both give keys [a, c]. A null
     * selected list gives no keys, and any key with no item in the map is dropped.
     */
    private void load() {
        MenuModule module = MenuModule.getInstance();
        menus = module.getStateMenus();
        List<String> selected = module.getSelectKeyList();
        keys.clear();
        for (String key : module.getOrderKeyList()) {
            if (selected != null && selected.contains(key) && menus.get(key) != null) {
                keys.add(key);
            }
        }
    }

    /**
     * Reloads before notifying, so every refresh reads the module again instead of only redrawing.
     */
    @Override
    public void notifyDataSetChanged() {
        load();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; the key at a position can change after a reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
        MenuItem item = menus.get(keys.get(position));
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(item.getIcon().getDrawableRes());
        // A colour of 0 means no tint; the filter is cleared in that case because a recycled icon
        // may still carry another item's tint.
        if (item.getIcon().getColorRes() != 0) {
            icon.setColorFilter(context.getResources().getColor(item.getIcon().getColorRes()), PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.clearColorFilter();
        }
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitleRes());
        return view;
    }
}
