/*
 * An animator listener that puts each given view on a hardware layer when the animation starts and
 * takes the layer away when it ends.
 */
package com.bravavo.mercury.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Gives the views hardware layers while an animation runs.
 */
public class HardwareAnimatorListener extends AnimatorListenerAdapter {

    private final View[] views;

    /**
     * The array is kept as passed; with no views, both callbacks do nothing.
     */
    public HardwareAnimatorListener(View... views) {
        this.views = views;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        setLayerType(View.LAYER_TYPE_HARDWARE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs after a cancel, because cancelling an animation ends it too.
        setLayerType(View.LAYER_TYPE_NONE);
    }

    private void setLayerType(int type) {
        for (View view : views) {
            view.setLayerType(type, null);
        }
    }
}
