package com.bravavo.mercury.ui.widget.common.listener;

import android.os.Parcelable;
import android.view.View;

/**
 * Told when an action is done; the view and the data may be null.
 */
public interface ActionListener {

    void onAction(View view, Parcelable data);
}
