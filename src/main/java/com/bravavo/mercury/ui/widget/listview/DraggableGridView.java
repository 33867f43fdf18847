package com.bravavo.mercury.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose cells move by drag and drop: a long press picks a cell up, lifting the finger over
 * another cell drops it there. Cells of view type 1 (an "add" cell) neither move nor take a drop.
 */
public class DraggableGridView extends GridView {

    private OnItemPositionChangedListener positionListener;
    private int dragPosition = INVALID_POSITION;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (isMovable(position)) {
                    dragPosition = position;
                    view.setAlpha(0.5f);
                    // A pager around the grid must not take a sideways drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnItemPositionChangedListener(OnItemPositionChangedListener listener) {
        positionListener = listener;
    }

    private boolean isMovable(int position) {
        ListAdapter adapter = getAdapter();
        return position != INVALID_POSITION && adapter != null && position < adapter.getCount()
                && adapter.getItemViewType(position) != 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = dragPosition;
            int to = pointToPosition((int) event.getX(), (int) event.getY());
            dragPosition = INVALID_POSITION;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(1f);
            }
            if (action == MotionEvent.ACTION_UP && to != from && isMovable(to)
                    && positionListener != null) {
                positionListener.onItemPositionChanged(from, to);
            }
        }
        return true;
    }
}
