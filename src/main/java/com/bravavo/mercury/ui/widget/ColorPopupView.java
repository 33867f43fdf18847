package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavo.mercury.R;

/**
 * The doodle colour popup: a row of colour swatches. Each swatch carries its colour as its tag and
 * hands its click to the listener given.
 */
public class ColorPopupView extends LinearLayout {

    static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF4CAF50, Color.BLUE,
            0xFF9C27B0, Color.BLACK, Color.WHITE};

    public ColorPopupView(Context context, OnClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF37474F);
        int size = getResources().getDimensionPixelSize(R.dimen.doodle_color_icon_size);
        float density = getResources().getDisplayMetrics().density;
        for (int color : COLORS) {
            ImageView swatch = new ImageView(context);
            swatch.setImageDrawable(createColorDrawable(size, density, color));
            swatch.setTag(color);
            swatch.setOnClickListener(listener);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(swatch, params);
        }
    }

    /**
     * A round swatch of the colour, sizePx across, ringed in grey so white and black both show.
     */
    public static Drawable createColorDrawable(int sizePx, float density, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(Math.max(1, Math.round(2 * density)), Color.GRAY);
        drawable.setSize(sizePx, sizePx);
        return drawable;
    }
}
