/*
 * Adds drag-by-handle reordering to the selection-mode list. On a down event in selection mode,
 * startDrag checks that the touch lies inside the visible handle of the row under it. If so, the
 * list intercepts the gesture, records the row and checks it. Move events then shift that row by
 * the finger's vertical offset. On up, the row is reset and drop works out the target row and zone
 * before telling the listener; cancel only resets the row.
 */
package com.bravavo.mercury.ui.widget.listview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A selectable list whose rows can be dragged by their handle while in selection mode. The
 * dragged row gets checked; the drop reports the row under it and whether the drop went above,
 * into or below that row.
 */
public class DraggableListView extends ListViewCompat {

    private int handleId;
    private OnItemPositionChangedListener positionListener;
    /**
     * INVALID_POSITION means no drag is in progress, and onTouchEvent then falls through to the
     * normal list handling.
     */
    private int dragFrom = INVALID_POSITION;
    private View dragView;
    private float downY;

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setOnItemPositionChangedListener(OnItemPositionChangedListener listener) {
        positionListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isSelectionMode() && startDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startDrag(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return false;
        }
        // pointToPosition returns an adapter position; subtracting the first visible position
        // turns it into a child index.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(handleId);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        // The handle's bounds are moved into list coordinates so they can be compared with the
        // event's x and y.
        Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        dragFrom = position;
        dragView = row;
        downY = ev.getY();
        // The dragged row always ends up checked, and toggleItem reports that to the selection
        // listener.
        if (!isItemChecked(position)) {
            toggleItem(position, true);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            // Translation only moves the drawn row; the order in the list stays the same until the
            // listener acts on the drop.
            dragView.setTranslationY(ev.getY() - downY);
            break;
        case MotionEvent.ACTION_UP:
            dragView.setTranslationY(0);
            drop((int) ev.getX(), (int) ev.getY());
            dragFrom = INVALID_POSITION;
            break;
        case MotionEvent.ACTION_CANCEL:
            dragView.setTranslationY(0);
            dragFrom = INVALID_POSITION;
            break;
        }
        return true;
    }

    private void drop(int x, int y) {
        int to = pointToPosition(x, y);
        ItemPosition where;
        // When the drop is outside any row, a y above the list's top means above the first visible
        // row, and anything else means below the last visible row.
        if (to == INVALID_POSITION) {
            boolean above = y < 0;
            to = above ? getFirstVisiblePosition() : getLastVisiblePosition();
            where = above ? ItemPosition.ABOVE : ItemPosition.BELOW;
        } else {
            View row = getChildAt(to - getFirstVisiblePosition());
            // The top quarter of the row is ABOVE, the bottom quarter is BELOW and the middle is
            // INTO; for a row 100 tall, offset 20 gives ABOVE, 50 gives INTO and 80 gives BELOW.
            int offset = y - row.getTop();
            where = offset < row.getHeight() / 4 ? ItemPosition.ABOVE
                    : offset > row.getHeight() * 3 / 4 ? ItemPosition.BELOW : ItemPosition.INTO;
        }
        // A drop on the dragged row itself reports nothing, whatever the zone.
        if (to != dragFrom && positionListener != null) {
            positionListener.onItemPositionChanged(dragFrom, to, where);
        }
    }
}
