package com.bravavo.mercury.ui.widget.dialogs.callbacks;

import android.os.Parcelable;
import android.view.View;

/**
 * Told when an action (such as a delete) has finished.
 */
public interface ActionListener {
    void onAction(View view, Parcelable parcelable);
}
