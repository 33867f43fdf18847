/*
 * Shows a dialog with a grid of circular colour swatches built from its arguments and reports the
 * swatch that is tapped. newInstance packs the title resource, colour array, selected index and
 * column count into the argument bundle, and onCreateDialog reads them back. It builds a GridView
 * whose adapter draws each colour as an oval and rings the selected index. A tap passes the index
 * and colour to the listener, if one is set, and then dismisses the dialog. The listener is held
 * in a plain field rather than in the arguments, so a fragment re-created by the framework starts
 * with none.
 */
package com.bravavo.mercury.ui.widget.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.utils.DensityUtils;

/**
 * A grid of colour swatches; the chosen one (ringed) goes to the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment {

    private OnColorSelectedListener listener;

    /**
     * A selected index that matches no position simply draws no ring, and columns goes straight to
     * setNumColumns.
     */
    public static ColorPickerDialog newInstance(int titleRes, int[] colors, int selectedIndex, int columns) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putIntArray("colors", colors);
        args.putInt("selected", selectedIndex);
        args.putInt("columns", columns);
        dialog.setArguments(args);
        return dialog;
    }

    public ColorPickerDialog setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int[] colors = getArguments().getIntArray("colors");
        final int selected = getArguments().getInt("selected");
        // Every measure is derived from 40dp; at density 2 that gives size 80 px, row spacing 20,
        // padding 40 and a ring 8 px wide.
        final int size = DensityUtils.dpToPx(getActivity(), 40);
        GridView grid = new GridView(getActivity());
        grid.setId(R.id.color_grid);
        grid.setNumColumns(getArguments().getInt("columns"));
        grid.setVerticalSpacing(size / 4);
        grid.setPadding(size / 2, size / 2, size / 2, size / 2);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return colors.length;
            }

            public Object getItem(int position) {
                return colors[position];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Builds a new view on each call and ignores convertView; each swatch is a
                // size-by-size square with an oval background.
                View swatch = new View(parent.getContext());
                swatch.setLayoutParams(new GridView.LayoutParams(size, size));
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(colors[position]);
                if (position == selected) {
                    circle.setStroke(size / 10, Color.DKGRAY);
                }
                swatch.setBackground(circle);
                return swatch;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap still closes the dialog.
                if (listener != null) {
                    listener.onColorSelected(position, colors[position]);
                }
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setView(grid)
                .create();
    }
}
