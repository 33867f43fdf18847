package com.bravavo.mercury.ui.widget;

/**
 * The doodle screen's name for PaintImageView's listener.
 */
public interface OnPaintListener extends PaintListener {
}
