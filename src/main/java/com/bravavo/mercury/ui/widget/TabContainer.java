/*
 * ViewAnimator whose children must all be ContentViews, one per tab. The constructor writes
 * toolbar and status bar heights into static fields of ContentView. setContentTranslationY records
 * the shown offset and moves every child's web view. setDisplayedChild keeps only the displayed
 * tab's web view attached.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.webview.ContentView;

public class TabContainer extends ViewAnimator {

    public TabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadDimensions();
    }

    private void loadDimensions() {
        Resources res = getResources();
        ContentView.hiddenTranslationY = res.getDimensionPixelSize(R.dimen.webview_toolbar_height);
        ContentView.headerOffset = res.getDimensionPixelSize(R.dimen.status_bar_height);
    }

    public void setContentTranslationY(int translation) {
        // Below Honeycomb nothing changes, not even the stored shown offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ContentView.shownTranslationY = translation;

            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                // The cast requires every child to be a ContentView.
                ContentView contentView = (ContentView) getChildAt(i);
                contentView.getWebView().setTranslationY(translation);
            }
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);

        // Read back after super, because ViewAnimator wraps out-of-range values: with three
        // children, 3 becomes 0 and -1 becomes 2.
        whichChild = getDisplayedChild();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ContentView contentView = (ContentView) getChildAt(i);
            if (contentView != null) {
                if (i == whichChild) {
                    contentView.attachWebView();
                } else {
                    contentView.detachWebView();
                }
            }
        }
    }
}
