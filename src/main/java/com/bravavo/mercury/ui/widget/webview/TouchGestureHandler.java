package com.bravavo.mercury.ui.widget.webview;

import android.view.MotionEvent;

/**
 * Watches vertical drags over the page: dragging the page up past the touch slop hides the
 * toolbar, dragging it down shows it. The page keeps every gesture.
 */
class TouchGestureHandler {

    private final InnerWebView webView;
    private final float touchSlop;
    private float downY;
    private boolean sliding;

    TouchGestureHandler(InnerWebView webView, float touchSlop, float shortDistance,
                        float middleDistance, float longDistance, int longPressTimeout) {
        this.webView = webView;
        this.touchSlop = touchSlop;
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            sliding = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - downY;
            ContentSlideListener listener = webView.getContentSlideListener();
            if (!sliding && Math.abs(dy) > touchSlop && listener != null) {
                sliding = true;
                if (dy < 0) {
                    listener.hideContent();
                } else {
                    listener.showContent();
                }
            }
            break;
        default:
            break;
        }
        return false;
    }
}
