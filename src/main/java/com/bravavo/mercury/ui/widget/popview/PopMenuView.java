package com.bravavo.mercury.ui.widget.popview;

import android.widget.AdapterView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * A pop menu shown by MenuPanel: it animates in and out and reports item clicks.
 */
public interface PopMenuView {

    void bindItemListener();

    Animator.AnimatorListener getInitListener();

    ValueAnimator.AnimatorUpdateListener getUpdateListener();

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);
}
