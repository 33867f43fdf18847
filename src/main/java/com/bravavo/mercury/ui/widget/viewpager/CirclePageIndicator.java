/*
 * Draws a centred row of circles, one per adapter page, filling the one at currentPage and
 * outlining each with a thin stroke. It registers itself as page listener on the attached pager,
 * keeps currentPage from onPageSelected, and forwards every page event to the optional listener.
 * notifyDataSetChanged rereads the current page, then hides the view when the empty flag is set
 * and there are no pages.
 */
package com.bravavo.mercury.ui.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, the current one filled. Page events of the pager are passed
 * on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private boolean hiddenWhenEmpty;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is one dp wide in pixels, taken from the display density; at density 2 that
        // is 2 px.
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Unregisters from the previous pager so that pager stops driving this view.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // pager must not be null, since it is dereferenced here.
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setHiddenIndicatorWhenEmpty(boolean hidden) {
        hiddenWhenEmpty = hidden;
    }

    public void notifyDataSetChanged() {
        // Call this after the adapter changes: the count is read only when drawing, and visibility
        // is set only here.
        currentPage = viewPager == null ? 0 : viewPager.getCurrentItem();
        // Hides only when the flag is set and the count is 0. setHiddenIndicatorWhenEmpty alone
        // does not change visibility until this runs.
        setVisibility(hiddenWhenEmpty && getCount() == 0 ? GONE : VISIBLE);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    private int getCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Take height 20, width 100 and 3 pages: radius is 5, step is 20, and the first x is
        // (100-40)/2 = 30, giving centres at 30, 50 and 70.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += step) {
            // Fill first, then stroke at the same spot so every circle gets an outline. A
            // currentPage outside 0..count-1 leaves every circle unfilled.
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : pagePaint);
            canvas.drawCircle(x, y, radius, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // currentPage is updated and a redraw queued before forwarding, so the indicator reflects
        // the selection whatever the listener does.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
