/*
 * Builds every adapter item as a child on each layout and places the items along one axis with a
 * fixed gap, shifted by a scroll offset. Scrolling and setSelection only change the offset or a
 * pending position and call requestLayout; layoutChildren then re-measures, clamps the offset to
 * the content and positions the children. Touch handling records the down point and item, and
 * treats motion along the axis beyond the touch slop as a drag that scrolls. An up without a drag
 * on an item becomes performItemClick. The down fields and the drag flag are protected so
 * subclasses can build on the same gesture.
 */
package com.bravavo.mercury.ui.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out top to bottom or left to right, scrolled by dragging along it; a tap on an item
 * is an item click. Every item is a child (the lists here are short).
 */
public class TwoWayView extends AdapterView<ListAdapter> {

    /**
     * Any data change re-runs layout, which rebuilds all children from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    private ListAdapter adapter;
    private Orientation orientation = Orientation.VERTICAL;
    private int scrollOffset;
    private int pendingSelection = INVALID_POSITION;
    private final int spacing;
    protected final int touchSlop;
    protected float downX;
    protected float downY;
    protected int downPosition = INVALID_POSITION;
    protected boolean dragging;
    private float lastMotion;

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts an 8dp gap between items to pixels, giving 16 at density 2.
        spacing = Math.round(8 * getResources().getDisplayMetrics().density);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            // The observer is removed from the old adapter so that adapter's changes no longer
            // trigger layouts here.
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled to the beginning, as a new orientation does.
        scrollOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        scrollOffset = 0;
        requestLayout();
    }

    public Orientation getOrientation() {
        return orientation;
    }

    protected boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }

    @Override
    public View getSelectedView() {
        // There is no selected view; setSelection only scrolls.
        return null;
    }

    /**
     * Scrolls so the item starts the visible part of the list (as far as the list reaches).
     */
    @Override
    public void setSelection(int position) {
        // Item starts are only known during layout, so the position is kept until then and
        // consumed there.
        pendingSelection = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
    }

    private void layoutChildren() {
        // The current children are kept by index and offered as convertView for the same position.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int[] starts = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, lp, true);
            // Across the axis each child is exactly the content width (vertical) or height
            // (horizontal). Along it, an explicit size in the layout params is exact, while
            // MATCH_PARENT and WRAP_CONTENT, being negative, measure unconstrained.
            int across = MeasureSpec.makeMeasureSpec(isVertical() ? width : height, MeasureSpec.EXACTLY);
            int alongSize = isVertical() ? lp.height : lp.width;
            int along = alongSize >= 0 ? MeasureSpec.makeMeasureSpec(alongSize, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(isVertical() ? across : along, isVertical() ? along : across);
            starts[i] = total;
            // Each start is the sum of the sizes before it plus one spacing per earlier item.
            total += (isVertical() ? child.getMeasuredHeight() : child.getMeasuredWidth()) + spacing;
        }
        // The trailing spacing is left out; three items 100 tall with spacing 8 have starts 0, 108
        // and 216 and a total of 324, so in a 200 viewport maxOffset is 316 - 200 = 116.
        int maxOffset = Math.max(0, total - spacing - (isVertical() ? height : width));
        if (pendingSelection >= 0 && pendingSelection < count) {
            // In that example, setSelection(2) sets the offset to 216, and the clamp below cuts it
            // to 116 so the last item ends at the bottom.
            scrollOffset = starts[pendingSelection];
        }
        pendingSelection = INVALID_POSITION;
        // The clamp also undoes any drag that scrolled past either end.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child is placed at its start minus the offset along the axis and at the padding
            // edge across it; items outside the viewport are still laid out.
            int l = getPaddingLeft() + (isVertical() ? 0 : starts[i] - scrollOffset);
            int t = getPaddingTop() + (isVertical() ? starts[i] - scrollOffset : 0);
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns a child index, which equals the adapter position because children are added in
     * adapter order and every item is a child; x and y are in this view's coordinates.
     */
    public int pointToPosition(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    protected float along(MotionEvent ev) {
        return isVertical() ? ev.getY() : ev.getX();
    }

    protected float across(MotionEvent ev) {
        return isVertical() ? ev.getX() : ev.getY();
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastMotion = along(ev);
        dragging = false;
        downPosition = pointToPosition(downX, downY);
    }

    private boolean detectDrag(MotionEvent ev) {
        // Whether a drag has started is judged from the down point, not from the previous event.
        if (!dragging && Math.abs(along(ev) - (isVertical() ? downY : downX)) > touchSlop) {
            dragging = true;
            // Scrolling starts from the current point, so the distance covered by the slop does
            // not show as a jump.
            lastMotion = along(ev);
        }
        return dragging;
    }

    /**
     * A row's button may take the touch; a drag along the list takes it back to scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // The down is never taken here, so a child can still handle the tap.
                return false;
            case MotionEvent.ACTION_MOVE:
                return detectDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (detectDrag(ev)) {
                    // A finger moving toward the start increases the offset; lastMotion 300 and a
                    // current position of 280 add 20, so the content follows the finger.
                    scrollOffset += (int) (lastMotion - along(ev));
                    lastMotion = along(ev);
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a click only if no drag started, and it goes to the item under the down
                // point.
                if (!dragging && downPosition != INVALID_POSITION && downPosition < getChildCount()) {
                    performItemClick(getChildAt(downPosition), downPosition, adapter.getItemId(downPosition));
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
