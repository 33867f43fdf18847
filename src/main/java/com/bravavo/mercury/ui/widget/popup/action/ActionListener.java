/*
 * Callback run when a popup's action is chosen; ActionPopup passes null for both arguments.
 */
package com.bravavo.mercury.ui.widget.popup.action;

import android.os.Parcelable;
import android.view.View;

/**
 * Runs a popup's action.
 */
public interface ActionListener {

    void onAction(View target, Parcelable info);
}
