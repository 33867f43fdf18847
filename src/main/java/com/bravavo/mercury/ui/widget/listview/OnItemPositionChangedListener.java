package com.bravavo.mercury.ui.widget.listview;

/**
 * Told of a drag and drop: DraggableGridView calls the two-argument form, DraggableListView the
 * form with the drop position.
 */
public interface OnItemPositionChangedListener {

    default void onItemPositionChanged(int oldPosition, int newPosition) {
    }

    default void onItemPositionChanged(int oldPosition, int newPosition, ItemPosition position) {
    }
}
