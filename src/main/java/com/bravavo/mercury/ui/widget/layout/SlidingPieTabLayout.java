/*
 * Builds a horizontal row of equal-width text tabs and draws an indicator bar under the selected
 * one. setTitles rebuilds all tabs and selects the first. A tap finds the tab's index among the
 * children, selects it, and then notifies the listener. The selected index is the state shared
 * between select and dispatchDraw, which draws the bar after the children so it sits on top of
 * them.
 */
package com.bravavo.mercury.ui.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavo.mercury.R;

import java.util.ArrayList;

/**
 * A row of titled tabs of equal width; the selected one is marked by a bar along its bottom edge.
 * A tap selects the tab and tells the {@link OnTabClickListener}.
 */
public class SlidingPieTabLayout extends LinearLayout implements View.OnClickListener {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private OnTabClickListener tabClickListener;
    private int selected;

    public SlidingPieTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(getResources().getColor(R.color.summary_tab_indicator));
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.summary_tab_indicator_height);
    }

    public void setTitles(ArrayList<String> titles) {
        removeAllViews();
        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.summary_tab_text));
            tab.setOnClickListener(this);
            // A width of 0 with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This runs even for an empty list; with no child at index 0, no bar is drawn.
        select(0);
    }

    /**
     * Overloads View.setOnClickListener with a tab listener, while the layout itself stays each
     * tab's click handler.
     */
    public void setOnClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public void onClick(View tab) {
        int position = indexOfChild(tab);
        select(position);
        if (tabClickListener != null) {
            tabClickListener.onTabClick(position);
        }
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null for an index out of range, so an empty row draws no bar.
        View tab = getChildAt(selected);
        if (tab != null) {
            // The bar spans the selected tab's left-to-right extent and the bottom indicatorHeight
            // pixels of the row.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
