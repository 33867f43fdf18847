/*
 * The three kinds of pop menu, as reported to DismissCallback.
 */
package com.bravavo.mercury.ui.widget.popview;

public enum PopMenuType {
    POP_OVERFLOW, POP_FUNCTION, POP_PLUGIN
}
