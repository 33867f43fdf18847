package com.bravavo.mercury.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list with a selection mode (see SelectionMode).
 */
public class ListViewCompat extends ListView {

    private final SelectionMode selectionMode = new SelectionMode(this);

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActionModeListener(SelectionListener listener) {
        selectionMode.setListener(listener);
    }

    public void startSelectionMode() {
        selectionMode.start();
    }

    public boolean isSelectionMode() {
        return selectionMode.isActive();
    }

    /** Ends the selection mode; its end reloads the list. Outside it the rows are redrawn. */
    public void refresh() {
        selectionMode.refresh();
    }

    public void setAllItemSelected(boolean selected) {
        selectionMode.setAllChecked(selected);
    }

    /** Checks or unchecks an item in selection mode and tells the listener. */
    void toggleItem(int position, boolean checked) {
        selectionMode.toggle(position, checked);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return selectionMode.onItemClick(position) || super.performItemClick(view, position, id);
    }
}
