/*
 * Callback told which kind of pop menu, as a PopMenuType, was dismissed.
 */
package com.bravavo.mercury.ui.widget.popview;

public interface DismissCallback {

    void onDismiss(PopMenuType type);
}
