package com.bravavo.mercury.ui.widget;

/**
 * Told when the size popup's slider picks a stroke size, in pixels.
 */
public interface OnSizeChangeListener {

    void onSizeChanged(int size);
}
