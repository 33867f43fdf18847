/*
 * Feeds a grid with the speed-dial items followed by one extra cell for adding an item, so the
 * count is one more than the list's size. Item cells and the add cell share one layout but report
 * different view types, 0 and 1, so the grid hands a recycled view back only to a cell of the same
 * kind. Item cells take the item's title and colour and load its icon through the application's
 * image loader. They show an edit mark while ToggleAdapter reports the toggles as shown.
 */
package com.bravavo.mercury.model.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.ToggleAdapter;
import com.bravavo.mercury.model.items.SpeedDialItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed-dial cells in the manager's order, then one "add" cell (view type 1). While the
 * toggles are shown the grid is in edit mode: a tap edits the item instead of opening it.
 */
public class SpeedDialAdapter extends ToggleAdapter {

    private final Context context;
    /**
     * setItems replaces this with the caller's list itself and refreshes the grid.
     */
    private List<SpeedDialItem> items = new ArrayList<SpeedDialItem>();

    public SpeedDialAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SpeedDialItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: three items give a count of 4, and position 3 is the add cell.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null marks the add cell, and getView picks its branch on that.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_speed_dial, parent, false);
        TextView title = (TextView) view.findViewById(R.id.speed_dial_title);
        ImageView icon = (ImageView) view.findViewById(R.id.speed_dial_icon);
        View editMark = view.findViewById(R.id.speed_dial_edit_mark);
        // getItem yields a SpeedDialItem or null, and casting null leaves it null.
        SpeedDialItem item = (SpeedDialItem) getItem(position);
        if (item == null) {
            title.setText(R.string.speed_dial_add);
            view.setBackgroundResource(R.drawable.speed_dial_add_cell);
            icon.setImageDrawable(null);
            editMark.setVisibility(View.GONE);
            return view;
        }
        title.setText(item.getTitle());
        view.setBackgroundColor(item.getColor());
        // Cleared before loading so that a recycled cell does not keep the previous item's icon
        // while the new one loads, or at all when this item has no icon path.
        icon.setImageDrawable(null);
        if (item.getIconPath() != null) {
            MercuryApplication.getInstance().getImageLoader().load(item.getIconPath(), icon, "tag:speeddial");
        }
        // The edit mark is visible only while isToggleShown from ToggleAdapter is true.
        editMark.setVisibility(isToggleShown() ? View.VISIBLE : View.GONE);
        return view;
    }
}
