package com.bravavo.mercury.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid counterpart of ListViewCompat.
 */
public class GridViewCompat extends GridView {

    public GridViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllItemSelected(boolean selected) {
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, selected);
        }
    }
}
