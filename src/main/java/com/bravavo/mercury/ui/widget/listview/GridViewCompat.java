/*
 * Hands selection mode to a SelectionMode bound to this grid, so it behaves like ListViewCompat.
 * After startSelectionMode, taps toggle the check state and go to the SelectionListener instead of
 * acting as normal item clicks.
 */
package com.bravavo.mercury.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravavo.mercury.ui.widget.CustomGridView;

/**
 * The grid counterpart of ListViewCompat.
 */
public class GridViewCompat extends CustomGridView {

    private final SelectionMode selectionMode = new SelectionMode(this);

    public GridViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionModeListener(SelectionListener listener) {
        selectionMode.setListener(listener);
    }

    public void startSelectionMode() {
        selectionMode.start();
    }

    /** Ends the selection mode; its end reloads the grid. Outside it the cells are redrawn. */
    public void refresh() {
        selectionMode.refresh();
    }

    public void setAllItemSelected(boolean selected) {
        selectionMode.setAllChecked(selected);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // In selection mode the toggle consumes the tap; otherwise the normal item click runs.
        return selectionMode.onItemClick(position) || super.performItemClick(view, position, id);
    }
}
