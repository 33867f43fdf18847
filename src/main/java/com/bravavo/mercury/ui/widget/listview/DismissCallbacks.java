package com.bravavo.mercury.ui.widget.listview;

/**
 * Asked by TwoWaySwipeDismissListView whether an item may be swiped away, and told when it was.
 */
public interface DismissCallbacks {
    boolean canDismiss(int position);

    void onDismiss(TwoWayView listView, int[] reverseSortedPositions);
}
