/*
 * Overlay that holds at most one of two bottom popups, one for color and one for size, over a
 * dimmed background. Opening the popup that is already open does nothing; opening the other one
 * swaps the child without dimming again. While a popup is open, any touch that reaches the layer
 * dismisses it. dismiss clears both flags, the dim and the children, then notifies the listener.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bravavo.mercury.R;

public class DoodlePopupLayer extends FrameLayout {

    private OnDismissListener dismissListener;
    /**
     * These two flags are never both true, because each show method clears the other flag.
     */
    private boolean sizePopupShowing = false;
    private boolean colorPopupShowing = false;

    public DoodlePopupLayer(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    private void applyDimBackground() {
        // Alpha 0x99 is 153 of 255, so the overlay is black at about 60% opacity.
        setBackgroundColor(Color.parseColor("#99000000"));
    }

    private Animation getDismissAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.anim_doodle_out);
    }

    private FrameLayout.LayoutParams getPopupLayoutParams() {
        // The full width, a fixed height, at the bottom.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.doodle_popup_height), Gravity.BOTTOM);
    }

    private Animation getShowAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.anim_doodle_in);
    }

    public void showColorPopup(android.view.View.OnClickListener onClickListener) {
        if (colorPopupShowing) {
            return;
        } else {
            colorPopupShowing = true;
        }
        // When switching from the size popup its view is removed, and the background is already
        // dimmed, so the dim is not applied again.
        if (sizePopupShowing) {
            sizePopupShowing = false;
            removeAllViews();
        } else {
            applyDimBackground();
        }
        ColorPopupView colorpopupview = new ColorPopupView(getContext(), onClickListener);
        addView(colorpopupview, getPopupLayoutParams());
        colorpopupview.startAnimation(getShowAnimation());
    }

    public void showSizePopup(android.view.View.OnClickListener onClickListener, OnSizeChangeListener onSizeChangeListener, int strokeWidth, int color) {
        if (sizePopupShowing) {
            return;
        } else {
            sizePopupShowing = true;
        }
        // Mirrors showColorPopup: a color popup that is open is replaced instead of dimming again.
        if (colorPopupShowing) {
            colorPopupShowing = false;
            removeAllViews();
        } else {
            applyDimBackground();
        }
        SizePopupView sizepopupview = new SizePopupView(getContext());
        // The popup starts from the caller's current stroke width and color.
        sizepopupview.setSizeAndColor(strokeWidth, color);
        sizepopupview.setOnClickListener(onClickListener);
        sizepopupview.setOnSizeChangeListener(onSizeChangeListener);
        addView(sizepopupview, getPopupLayoutParams());
        sizepopupview.startAnimation(getShowAnimation());
    }

    public boolean isSizePopupShowing() {
        return sizePopupShowing;
    }

    public boolean isColorPopupShowing() {
        return colorPopupShowing;
    }

    public void dismiss() {
        sizePopupShowing = false;
        colorPopupShowing = false;
        // Resource 0 removes the dim background.
        setBackgroundResource(0);
        if (getChildCount() != 0) {
            getChildAt(0).startAnimation(getDismissAnimation());
        }
        removeAllViews();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionevent) {
        if (sizePopupShowing || colorPopupShowing) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
