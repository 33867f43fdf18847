package com.bravavo.mercury.ui.widget.listview;

/**
 * Where a dragged row was dropped relative to the row under it.
 */
public enum ItemPosition {
    ABOVE, INTO, BELOW
}
