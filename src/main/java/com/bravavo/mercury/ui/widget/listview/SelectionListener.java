package com.bravavo.mercury.ui.widget.listview;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;

/**
 * The action mode callbacks of a list in selection mode, each with the list as parent.
 */
public interface SelectionListener {

    boolean onCreateActionMode(AdapterView<?> parent, ActionMode mode, Menu menu);

    boolean onPrepareActionMode(AdapterView<?> parent, ActionMode mode, Menu menu);

    boolean onActionItemClicked(AdapterView<?> parent, ActionMode mode, MenuItem item);

    void onDestroyActionMode(AdapterView<?> parent, ActionMode mode);

    void onItemCheckedStateChanged(AdapterView<?> parent, ActionMode mode, int position, long id, boolean checked);
}
