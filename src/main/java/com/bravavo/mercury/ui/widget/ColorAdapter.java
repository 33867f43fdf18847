/*
 * Supplies the cells of a colour grid, one per entry in ColorPreference.PRESET_COLORS. Each call
 * builds a new 48dp square view whose background is that colour's swatch, and the cell at
 * selectedPosition gets a dark grey ring. setSelectedPosition moves the ring by asking the grid to
 * rebind.
 */
package com.bravavo.mercury.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bravavo.mercury.utils.DensityUtils;

/**
 * The cells of ColorPreference's dialog: a round swatch for each of its PRESET_COLORS, the
 * selected one ringed.
 */
class ColorAdapter extends BaseAdapter {

    /**
     * Index into PRESET_COLORS; it starts at 0, so the first colour is ringed until a position is
     * set.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding redraws every cell, which moves the ring to the new position.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ColorPreference.PRESET_COLORS.length;
    }

    @Override
    public Object getItem(int position) {
        return ColorPreference.PRESET_COLORS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = DensityUtils.dpToPx(parent.getContext(), 48);
        View cell = new View(parent.getContext());
        cell.setLayoutParams(new GridView.LayoutParams(size, size));
        // The cast throws ClassCastException if createColorDrawable returns any other drawable
        // type.
        GradientDrawable swatch = (GradientDrawable) ColorPreference.createColorDrawable(
                ColorPreference.PRESET_COLORS[position]);
        if (position == selectedPosition) {
            // The ring is a tenth of the cell. For example, 48dp at density 2 is 96px, giving a
            // 9px stroke with integer division.
            swatch.setStroke(size / 10, Color.DKGRAY);
        }
        cell.setBackground(swatch);
        return cell;
    }
}
