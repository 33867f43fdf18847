package com.bravavo.mercury.ui.widget.listview;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

/**
 * The selection mode of a ListViewCompat or GridViewCompat: a support action mode whose callbacks
 * go to the SelectionListener, while taps check and uncheck items instead of opening them.
 */
class SelectionMode {

    private final AbsListView view;
    private SelectionListener listener;
    private ActionMode actionMode;

    SelectionMode(AbsListView view) {
        this.view = view;
    }

    void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    void start() {
        if (actionMode != null || listener == null) {
            return;
        }
        Context context = view.getContext();
        while (!(context instanceof AppCompatActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        view.clearChoices();
        view.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        actionMode = ((AppCompatActivity) context).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return listener.onCreateActionMode(view, mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return listener.onPrepareActionMode(view, mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return listener.onActionItemClicked(view, mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                listener.onDestroyActionMode(view, mode);
                view.clearChoices();
                view.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                view.invalidateViews();
            }
        });
    }

    boolean isActive() {
        return actionMode != null;
    }

    /** Ends the selection mode; its end reloads the list. Outside it the rows are redrawn. */
    void refresh() {
        if (actionMode != null) {
            actionMode.finish();
        } else {
            view.invalidateViews();
        }
    }

    void setAllChecked(boolean checked) {
        for (int i = 0; i < view.getCount(); i++) {
            view.setItemChecked(i, checked);
        }
    }

    /** Checks or unchecks an item in selection mode and tells the listener. */
    void toggle(int position, boolean checked) {
        view.setItemChecked(position, checked);
        listener.onItemCheckedStateChanged(view, actionMode, position, view.getItemIdAtPosition(position), checked);
    }

    /** A tap in selection mode toggles the item; returns false outside it. */
    boolean onItemClick(int position) {
        if (actionMode == null) {
            return false;
        }
        toggle(position, !view.isItemChecked(position));
        return true;
    }
}
