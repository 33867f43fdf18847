/*
 * Receives true when a watched list scrolls up and false when it scrolls down.
 */
package com.bravavo.mercury.ui.widget.fab;

public interface FabListener {
    void onHeaderVisibilityChanged(boolean visible);
}
