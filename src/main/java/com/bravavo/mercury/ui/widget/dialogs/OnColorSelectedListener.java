/*
 * Receives the tapped swatch's position in the colour array and its colour value.
 */
package com.bravavo.mercury.ui.widget.dialogs;

public interface OnColorSelectedListener {
    void onColorSelected(int colorIndex, int color);
}
