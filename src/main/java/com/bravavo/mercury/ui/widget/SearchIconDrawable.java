/*
 * A BitmapDrawable that reports itself stateful and, while pressed, draws a translucent black
 * filter over its pixels. fromResource wraps bitmap resources directly and draws any other
 * drawable into a new ARGB_8888 bitmap first.
 */
package com.bravavo.mercury.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A bitmap icon that darkens while pressed.
 */
public class SearchIconDrawable extends BitmapDrawable {

    public SearchIconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public static Drawable fromResource(Resources res, int resId) {
        Drawable drawable = res.getDrawable(resId);
        if (drawable instanceof BitmapDrawable) {
            return new SearchIconDrawable(res, ((BitmapDrawable) drawable).getBitmap());
        }
        // Drawables with no intrinsic size report -1, so each side is clamped to at least 1px;
        // createBitmap rejects sizes of zero or below.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new SearchIconDrawable(res, bitmap);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        // The whole state array is searched, since state_pressed can sit at any index.
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        if (pressed) {
            // An alpha of 0x60 is 96/255, about 38% black. SRC_ATOP darkens only where the icon is
            // opaque, so transparent areas stay clear.
            setColorFilter(Color.argb(0x60, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        // Returning true even when not pressed triggers a redraw, so clearing the filter shows at
        // once.
        return true;
    }
}
