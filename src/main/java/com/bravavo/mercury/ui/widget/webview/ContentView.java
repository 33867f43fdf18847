/*
 * A FrameLayout that inflates a web view inside a container, along with a sliding header and
 * footer, and slides the web view vertically to reveal or cover header content. Show and hide
 * requests arrive through the ContentSlideListener methods. On Honeycomb and later they animate
 * the web view's translationY and notify an optional header listener, and on every API level they
 * notify an optional FAB listener. Touches go first to a ViewDragHelper tracking the left and
 * right edges, then to a TouchGestureHandler whose thresholds come from screen height, then to the
 * default FrameLayout handling. attachWebView and detachWebView move the web view in and out of
 * its container, and a flag makes repeat calls do nothing.
 */
package com.bravavo.mercury.ui.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.widget.fab.FabListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ContentView extends FrameLayout implements ContentSlideListener {

    /**
     * Starts true, so attachWebView does nothing until detachWebView has run at least once.
     */
    private boolean webViewAttached = true;
    InnerWebView webView;
    private FrameLayout webViewContainer;

    /**
     * Static, so shared by every ContentView; this class reads both but never writes them, so they
     * keep whatever value other code has set, or 0.
     */
    public static float shownTranslationY = 0;
    public static float hiddenTranslationY = 0;

    private ObjectAnimator slideAnimator;

    private HeaderChangedListener headerChangedListener;

    ViewDragHelper dragHelper;
    /**
     * At init the header is shifted left and the footer right by this amount, so a positive value
     * moves both off their opposite edges.
     */
    public static float headerOffset = 0;
    private FabListener fabListener;

    View headerView;
    View footerView;
    private TouchGestureHandler touchHandler;

    public ContentView(Context context) {
        super(context);
        initViews();
    }

    public ContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        // attachToRoot is true, so the inflated children become children of this view, which is
        // what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.horizontal_view, this, true);
        webViewContainer = (FrameLayout)findViewById(R.id.webview_container);
        webView = (InnerWebView) findViewById(R.id.webview);
        // View.setTranslationY exists only from Honeycomb, so earlier versions keep the web view
        // at its laid-out position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setTranslationY(shownTranslationY);
        }
        webView.setContentSlideListener(this);
        headerView = findViewById(R.id.sliding_header);
        footerView = findViewById(R.id.sliding_footer);
        ViewHelper.setTranslationX(headerView,
                -headerOffset);
        ViewHelper.setTranslationX(footerView,
                headerOffset);

        // Edge tracking for both sides lets a drag that starts at either screen edge be captured
        // by the callback.
        dragHelper = ViewDragHelper.create(this, new ContentViewDragCallback(this));
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT);

        float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int downLongPressTimeout = ViewConfiguration.getLongPressTimeout();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Thresholds scale with screen height; for a 1920 px screen they are 768, 1152 and 1920
        // px.
        touchHandler = new TouchGestureHandler(webView, touchSlop,
                0.4f * screenHeight, 0.6f * screenHeight, 1.0f * screenHeight,
                downLongPressTimeout);
    }

    /**
     * Fires only when a listener is set, which happens only on Honeycomb and later, and only while
     * the header setting is on.
     */
    private void notifyHeaderShown() {
        if (headerChangedListener != null && isHeaderEnabled()) {
            headerChangedListener.onHeaderChanged(true);
        }
    }

    private void notifyHeaderHidden() {
        if (headerChangedListener != null && isHeaderEnabled()) {
            headerChangedListener.onHeaderChanged(false);
        }
    }

    private void cancelAnimation() {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
    }

    /**
     * A web view that is not active is re-added suspended, and an active one is restored before it
     * goes back into the container.
     */
    public void attachWebView() {
        if (webViewAttached) {
            return;
        }
        webViewAttached = true;
        if (!webView.isActive()) {
            webView.suspend();
        }else {
            webView.restore();
        }
        webViewContainer.addView(webView);
    }

    /**
     * The flag is cleared first and suspend runs even if removeView throws, so the view ends up
     * paused and marked detached either way.
     */
    public void detachWebView() {
        if (!webViewAttached) {
            return;
        }
        webViewAttached = false;
        try {
            webViewContainer.removeView(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.suspend();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cancelAnimation();
            slideAnimator = ObjectAnimator.ofFloat(webView, "translationY",
                    webView.getTranslationY(), shownTranslationY);
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    notifyHeaderShown();
                }
            });
            slideAnimator.start();
        }

        if (fabListener != null) {
            fabListener.onHeaderVisibilityChanged(true);
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cancelAnimation();
            slideAnimator = ObjectAnimator.ofFloat(webView, "translationY",
                    webView.getTranslationY(),
                    // Note that we want the web content be off screen
                    // by the -hiddenTranslationY
                    isHeaderEnabled() ? 0 : -hiddenTranslationY);
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyHeaderHidden();
                }
            });
            slideAnimator.start();
        }

        if (fabListener != null) {
            fabListener.onHeaderVisibilityChanged(false);
        }
    }

    /**
     * Reads the global setting on every call, so a settings change affects the next slide and
     * notification without resetting this view.
     */
    public boolean isHeaderEnabled() {
        return AppSettings2.getInstance().isHeaderEnabled();
    }

    public WebView getWebView(){
        return webView;
    }

    /**
     * On UP or CANCEL the drag helper is reset and never intercepts. Otherwise it gets first say,
     * and the || short-circuit skips the gesture handler and the default check once the drag
     * helper has claimed the stream.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        boolean handled = false;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
        } else {
            handled = dragHelper.shouldInterceptTouchEvent(ev);
        }

        return handled || touchHandler.onInterceptTouchEvent(ev)
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event reaches the drag helper, so a drag it captured during interception keeps
        // moving here.
        dragHelper.processTouchEvent(ev);

        return super.onTouchEvent(ev);
    }

    public void setFABListener(FabListener listener) {
        fabListener = listener;
    }

    /**
     * Below Honeycomb no slide animation runs, so the listener is dropped and notifyHeaderShown
     * and notifyHeaderHidden stay silent.
     */
    public void setOnHeaderChangedListener(HeaderChangedListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            headerChangedListener = listener;
        }
    }

}
