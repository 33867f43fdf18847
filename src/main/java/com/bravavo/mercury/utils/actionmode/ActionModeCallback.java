package com.bravavo.mercury.utils.actionmode;

import android.support.v7.view.ActionMode;

/**
 * A screen whose adapter tells it when checking items starts, changes and ends.
 */
public interface ActionModeCallback extends ActionMode.Callback {
    void startActionMode();

    void finishActionMode();

    void onSelectionChanged();
}
