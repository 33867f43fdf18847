/*
 * Inflates a grid layout and fills it from one of two adapters, chosen by the view's XML id. As a
 * PopMenuView it hands out animator listeners. The start listener rebinds the stored click
 * listener, sets the day or night background and refreshes the items. The update listener scales
 * the view around its top-right corner. setOnItemClickListener only stores the listener; it
 * reaches the grid when bindItemListener runs, which the start listener does on every show.
 */
package com.bravavo.mercury.ui.widget.popview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.FunctionMenuAdapter;
import com.bravavo.mercury.model.adapter.MenuListAdapter;
import com.bravavo.mercury.utils.AppUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * A grid pop menu: as @id/popmenu_function the main menu's keys, as @id/popmenu_plugin the tools.
 * It scales in from its top-right corner.
 */
public class GridPopMenu extends RelativeLayout implements PopMenuView {
    private GridView gridView;
    private BaseAdapter adapter;
    private OnItemClickListener itemClickListener;

    public GridPopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.popmenu_grid, this, true);
        gridView = (GridView) findViewById(R.id.grid);
        // getId already holds the XML android:id here, read by the super constructor. The id
        // popmenu_function gets MenuListAdapter; any other id, or no id, gets FunctionMenuAdapter.
        adapter = getId() == R.id.popmenu_function ? new MenuListAdapter(context) : new FunctionMenuAdapter(context);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindItemListener() {
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only stored: a listener set while the menu is shown reaches the grid on the next show,
        // or on an explicit bindItemListener call.
        itemClickListener = listener;
    }

    @Override
    public Animator.AnimatorListener getInitListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Every show rebinds the listener and redraws the items in their current state.
                bindItemListener();
                // Night mode is read at each animation start, so a theme change shows on the next
                // opening.
                gridView.setBackgroundResource(AppUtils.isNightMode() ? R.color.bg_top_popmenu_night : R.color.bg_top_popmenu_day);
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public ValueAnimator.AnimatorUpdateListener getUpdateListener() {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animator must produce Float values, as an ofFloat animator does. For
                // example, a value of 0.5 draws the menu at half size, shrunk toward its top-right
                // corner.
                float scale = (Float) valueAnimator.getAnimatedValue();
                // The pivot (width, 0) is the top-right corner; it is set on every frame so it
                // follows the current width.
                ViewHelper.setPivotX(GridPopMenu.this, getWidth());
                ViewHelper.setPivotY(GridPopMenu.this, 0);
                ViewHelper.setScaleX(GridPopMenu.this, scale);
                ViewHelper.setScaleY(GridPopMenu.this, scale);
            }
        };
    }
}
