package com.bravavo.mercury.ui.widget;

/**
 * Told by PaintImageView after each change to the drawing (a stroke or an undo).
 */
public interface PaintListener {

    void onPaintChanged();
}
