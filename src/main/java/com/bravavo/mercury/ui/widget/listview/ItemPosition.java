package com.bravavo.mercury.ui.widget.listview;

/**
 * Where a dragged item was dropped, relative to the item under it.
 */
public enum ItemPosition {
    ABOVE, INTO, BELOW
}
