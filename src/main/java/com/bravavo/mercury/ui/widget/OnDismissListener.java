package com.bravavo.mercury.ui.widget;

/**
 * Told when DoodlePopupLayer closes its popup.
 */
public interface OnDismissListener {

    void onDismiss();
}
