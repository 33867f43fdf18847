/*
 * GridView that measures itself at the height of all its rows, instead of at a height limited by
 * its parent.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

public class WrapContentGridView extends CustomGridView {

    public WrapContentGridView(Context context) {
        super(context);
    }

    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Allow an effectively unbounded height so every row is measured
        final int newHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
        // MeasureSpec, whose top two bits hold the mode. With AT_MOST, GridView adds up the row
        // heights up to that limit.
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
}
