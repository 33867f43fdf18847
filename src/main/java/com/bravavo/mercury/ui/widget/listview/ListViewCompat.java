package com.bravavo.mercury.ui.widget.listview;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

/**
 * A list with a selection mode: a support action mode whose callbacks go to the SelectionListener,
 * while taps check and uncheck items instead of opening them.
 */
public class ListViewCompat extends ListView {

    private SelectionListener actionModeListener;
    private ActionMode actionMode;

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
        actionModeListener = listener;
    }

    public void startSelectionMode() {
        if (actionMode != null || actionModeListener == null) {
            return;
        }
        Context context = getContext();
        while (!(context instanceof AppCompatActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        clearChoices();
        setChoiceMode(CHOICE_MODE_MULTIPLE);
        actionMode = ((AppCompatActivity) context).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return actionModeListener.onCreateActionMode(ListViewCompat.this, mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return actionModeListener.onPrepareActionMode(ListViewCompat.this, mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return actionModeListener.onActionItemClicked(ListViewCompat.this, mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                actionModeListener.onDestroyActionMode(ListViewCompat.this, mode);
                clearChoices();
                setChoiceMode(CHOICE_MODE_NONE);
                invalidateViews();
            }
        });
    }

    public boolean isSelectionMode() {
        return actionMode != null;
    }

    /** Ends the selection mode; its end reloads the list. Outside it the rows are redrawn. */
    public void refreshList() {
        if (actionMode != null) {
            actionMode.finish();
        } else {
            invalidateViews();
        }
    }

    public void setAllItemSelected(boolean selected) {
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, selected);
        }
    }

    /** Checks or unchecks an item in selection mode and tells the listener. */
    void toggleItem(int position, boolean checked) {
        setItemChecked(position, checked);
        actionModeListener.onItemCheckedStateChanged(this, actionMode, position, getItemIdAtPosition(position), checked);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (actionMode == null) {
            return super.performItemClick(view, position, id);
        }
        toggleItem(position, !isItemChecked(position));
        return true;
    }
}
