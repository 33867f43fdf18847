/*
 * Layers swipe-to-dismiss on TwoWayView's touch handling and reuses the base class's down
 * coordinates, down position, drag flag and touch slop. A move that goes farther across the list
 * than along it, and beyond the slop, marks a swipe on the item under the down point; the swipe
 * can be detected while intercepting or in onTouchEvent. That item then follows the finger across
 * the list and fades with distance. On release, a swipe past a third of the item's size that
 * canDismiss allows animates the item out and calls onDismiss with its position; any other release
 * animates it back.
 */
package com.bravavo.mercury.ui.widget.listview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * A TwoWayView whose items are swiped away across the list: past a third of the item's size the
 * item slides out and DismissCallbacks.onDismiss is told; short of it, it slides back.
 */
public class TwoWaySwipeDismissListView extends TwoWayView {

    /**
     * Duration in milliseconds of both the slide-out and the slide-back.
     */
    private static final long ANIMATION_TIME = 200;

    private DismissCallbacks callbacks;
    private boolean swiping;
    private View swipeView;
    private int swipePosition = INVALID_POSITION;

    public TwoWaySwipeDismissListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDismissCallbacks(DismissCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private boolean detectSwipe(MotionEvent ev) {
        // A swipe only starts while the base class has not begun scrolling and the down landed on
        // a child; downPosition also serves as the child index because every item is a child.
        if (!swiping && !dragging && downPosition != INVALID_POSITION && downPosition < getChildCount()) {
            float acrossDelta = Math.abs(across(ev) - (isVertical() ? downX : downY));
            float alongDelta = Math.abs(along(ev) - (isVertical() ? downY : downX));
            // With a slop of 16, moving 30 across and 10 along is a swipe, while 30 across and 40
            // along is left to scrolling.
            if (acrossDelta > touchSlop && acrossDelta > alongDelta) {
                swiping = true;
                swipePosition = downPosition;
                swipeView = getChildAt(swipePosition);
            }
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts without a swipe.
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && detectSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            swiping = false;
            return super.onTouchEvent(ev);
        }
        // Events before a swipe is detected go to the base class for scrolling and taps.
        if (!swiping && !(action == MotionEvent.ACTION_MOVE && detectSwipe(ev))) {
            return super.onTouchEvent(ev);
        }
        // Across means x in a vertical list and y in a horizontal one, measured from the down
        // point.
        float delta = across(ev) - (isVertical() ? downX : downY);
        float size = isVertical() ? swipeView.getWidth() : swipeView.getHeight();
        if (action == MotionEvent.ACTION_MOVE) {
            setAcross(swipeView, delta);
            // Alpha falls linearly with distance; on an item 300 wide, a delta of 150 gives 0.5,
            // and the item is fully transparent at its full width.
            swipeView.setAlpha(Math.max(0f, 1f - Math.abs(delta) / size));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // The up or cancel event does not reach the base class on this path, so its drag flag
            // is cleared here.
            dragging = false;
            // On an item 300 wide, a release at 120 dismisses it because 120 exceeds 100, while a
            // release at 90 slides it back; a cancel always slides it back.
            if (action == MotionEvent.ACTION_UP && Math.abs(delta) > size / 3 && callbacks != null
                    && callbacks.canDismiss(swipePosition)) {
                // The target is a full item size in the direction of the swipe.
                dismiss(swipeView, swipePosition, delta > 0 ? size : -size);
            } else {
                // A view's ViewPropertyAnimator is reused across animations, so a listener left
                // over from a dismiss must not fire at the end of this slide-back.
                animateAcross(swipeView.animate().alpha(1f), 0f).setListener(null);
            }
        }
        return true;
    }

    private void dismiss(final View view, final int position, float target) {
        animateAcross(view.animate().alpha(0f), target).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The same shared animator is cleared so this listener does not run again for
                // later animations of the view.
                view.animate().setListener(null);
                // The view is handed back to the adapter for another item, so it is reset.
                setAcross(view, 0f);
                view.setAlpha(1f);
                // Reports the dismissed position as a one-element array.
                callbacks.onDismiss(TwoWaySwipeDismissListView.this, new int[] {position});
            }
        });
    }

    private ViewPropertyAnimator animateAcross(ViewPropertyAnimator animator, float value) {
        animator.setDuration(ANIMATION_TIME);
        // Moves along the axis across the list: x for a vertical list, y for a horizontal one.
        return isVertical() ? animator.translationX(value) : animator.translationY(value);
    }

    private void setAcross(View view, float value) {
        if (isVertical()) {
            view.setTranslationX(value);
        } else {
            view.setTranslationY(value);
        }
    }
}
