package com.bravavo.mercury.ui.widget.listview;

/**
 * Told where a dragged item was dropped. Grids report the two positions; lists also say whether
 * the drop went above, into or below the item there.
 */
public interface OnItemPositionChangedListener {

    default void onItemPositionChanged(int from, int to) {
    }

    default void onItemPositionChanged(int from, int to, ItemPosition position) {
    }
}
