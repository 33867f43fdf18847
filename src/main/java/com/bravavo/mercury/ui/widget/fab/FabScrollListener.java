package com.bravavo.mercury.ui.widget.fab;

import android.widget.AbsListView;

import com.bravavo.mercury.ui.activities.MainActivity;

/**
 * Follows a list's scroll direction: scrolling down hides the browser's floating button,
 * scrolling up shows it again. The button belongs to the main screen when it listens (a
 * FabListener); without one nothing is shown or hidden.
 */
public class FabScrollListener implements AbsListView.OnScrollListener {

    private MainActivity mainActivity;
    private int lastFirstVisible;
    private boolean shown = true;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem != lastFirstVisible) {
            setShown(firstVisibleItem < lastFirstVisible);
            lastFirstVisible = firstVisibleItem;
        }
    }

    private void setShown(boolean show) {
        if (show != shown && mainActivity instanceof FabListener) {
            ((FabListener) mainActivity).onHeaderVisibilityChanged(show);
        }
        shown = show;
    }
}
