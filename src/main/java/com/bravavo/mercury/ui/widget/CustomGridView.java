/*
 * Records the column count given to setNumColumns, so it can be read back on platforms older than
 * Honeycomb. On those platforms getNumColumnsCompat returns that stored value instead of asking
 * GridView.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

    private int numColumns;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * On older versions the result is the last value passed to setNumColumns, or 0 if it was never
     * called.
     */
    public int getNumColumnsCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return getNumColumns();
        } else {
            return numColumns;
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }
}
