package com.bravavo.mercury.utils.actionmode;

import android.support.v7.view.ActionMode;

/**
 * A page whose adapter tells it when checking items starts, changes and ends.
 */
public interface SelectionModeCallback extends ActionMode.Callback {
    void startSelection();

    void finishSelection();

    void updateSelection();
}
