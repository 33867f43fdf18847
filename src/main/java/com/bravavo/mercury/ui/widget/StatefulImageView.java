/*
 * ImageView that wraps each bitmap it is given in a SearchIconDrawable, whether it arrives as a
 * Bitmap, a BitmapDrawable or a resource id. Other drawables, and null, are passed through
 * unchanged.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StatefulImageView extends ImageView {

    public StatefulImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageDrawable(new SearchIconDrawable(getResources(), bm));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            drawable = new SearchIconDrawable(getResources(),
                    ((BitmapDrawable) drawable).getBitmap());
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Builds the drawable itself and goes to the superclass setImageDrawable, so it is not
        // wrapped a second time.
        super.setImageDrawable(SearchIconDrawable.fromResource(getResources(), resId));
    }

}
