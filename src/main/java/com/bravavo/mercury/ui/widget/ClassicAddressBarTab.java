/*
 * Shows the browser's tabs as a horizontally scrolling strip that mirrors the tab list held by the
 * PrivateDataCleaner singleton. The constructor registers with that singleton for tab events and
 * data changes. Add and remove events insert or delete a TabItemView at the same position in
 * tabViews and among tabLayout's children, with scale and fade animations. Other events copy
 * title, favicon, load state and the current marker from the web views. Taps, close buttons and
 * the long-press menu look up the tab's present index and call back into the singleton, which then
 * sends the events that change the strip. A new add or remove cancels the running animation before
 * starting.
 */
package com.bravavo.mercury.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.FlipTabsActivity;
import com.bravavo.mercury.ui.widget.bar.TabItemView;
import com.bravavo.mercury.ui.widget.layout.AddressTabLayout;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.ui.widget.webview.TabBarDataChangeListener;
import com.bravavo.mercury.ui.widget.webview.TabEventListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassicAddressBarTab extends HorizontalScrollView implements TabEventListener, TabBarDataChangeListener {

    /**
     * Static, so every instance shares it; each construction re-reads it from the tab_width
     * dimension.
     */
    private static int tabWidth;
    private AddressTabLayout tabLayout;
    /**
     * Maps each menu label to its string resource id, so the chosen item can be handled by a
     * switch on ids.
     */
    private HashMap<String, Integer> menuItems;
    private List<String> menuTitles;
    private List<String> closeMenuTitles;
    /**
     * Kept in the same order as tabLayout's children, except during a close animation: the entry
     * is removed at once while its view stays until the animation ends.
     */
    private ArrayList<TabItemView> tabViews;
    private MainActivity mainActivity;
    private ValueAnimator animator;

    public ClassicAddressBarTab(Context context) {
        super(context);
        initViews();
    }

    public ClassicAddressBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ClassicAddressBarTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The view must be created with a MainActivity context, or this cast throws
        // ClassCastException.
        mainActivity = (MainActivity) getContext();
        tabLayout = new AddressTabLayout(getContext());
        tabLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabLayout);
        tabViews = new ArrayList<TabItemView>();
        PrivateDataCleaner.getInstance().addTabEventListener(this);
        PrivateDataCleaner.getInstance().addDataChangeListener(this);
        initMenuItems();
        tabWidth = (int) getResources().getDimension(R.dimen.tab_width);
    }

    private void initMenuItems() {
        menuItems = new HashMap<String, Integer>();
        menuItems.put(getContext().getString(R.string.close_tab), R.string.close_tab);
        menuItems.put(getContext().getString(R.string.close_all_tabs), R.string.close_all_tabs);
        menuItems.put(getContext().getString(R.string.clear_all_traces), R.string.clear_all_traces);
        menuItems.put(getContext().getString(R.string.text_manage_shortcut_title), R.string.text_manage_shortcut_title);

        menuTitles = new ArrayList<String>();
        menuTitles.add(getContext().getString(R.string.close_tab));
        menuTitles.add(getContext().getString(R.string.close_all_tabs));
        menuTitles.add(getContext().getString(R.string.clear_all_traces));
        menuTitles.add(getContext().getString(R.string.text_manage_shortcut_title));

        closeMenuTitles = new ArrayList<String>();
        closeMenuTitles.add(getContext().getString(R.string.close_tab));
    }

    /**
     * A single open tab gets a menu with only the close entry.
     */
    private void showTabMenu(final int index, boolean singleTab) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setAdapter(new TabMenuAdapter(this, getContext(), singleTab ? closeMenuTitles : menuTitles),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is always looked up in menuTitles, even when closeMenuTitles
                        // was shown. This works only because close_tab comes first in both lists.
                        // The index is the one captured when the menu opened.
                        switch (menuItems.get(menuTitles.get(which))) {
                            case R.string.close_tab:
                                PrivateDataCleaner.getInstance().closeTab(index);
                                break;
                            case R.string.close_all_tabs:
                                PrivateDataCleaner.getInstance().closeAllTabs(index);
                                break;
                            case R.string.clear_all_traces:
                                PrivateDataCleaner.getInstance().clearAllTraces();
                                break;
                            case R.string.text_manage_shortcut_title:
                                mainActivity.startActivity(new Intent(mainActivity, FlipTabsActivity.class));
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Every tab gets the same width, and every tab after the first gets a left margin of -50 so
     * neighbours overlap by 50. Example: a width of 200 and three tabs put their left edges at 0,
     * 150 and 300.
     */
    private void updateTabLayout() {
        int count = tabLayout.getChildCount();
        int dimension = tabWidth;

        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) tabLayout.getChildAt(i).getLayoutParams();
            if (i == 0) {
                lParams.leftMargin = 0;
            } else {
                lParams.leftMargin = -50;
            }
            lParams.width = dimension;
            lParams.height = LayoutParams.MATCH_PARENT;
        }
        requestLayout();
    }

    /**
     * Walks only positions that both the singleton and the strip have. A page counts as loaded at
     * progress 100 or more, and only the singleton's current index is marked as current.
     */
    private void refreshTabs() {
        int minSize = Math.min(PrivateDataCleaner.getInstance().getTabCount(), getTabCount());
        int cursor = PrivateDataCleaner.getInstance().getCurrentIndex();
        for (int i = 0; i < minSize; i++) {
            CustomWebView view = PrivateDataCleaner.getInstance().getWebView(i);
            if (view == null)
                continue;
            TabItemView v = tabViews.get(i);
            v.setLoadFinished(view.getProgress() >= 100);
            v.setFavicon(view.getFavicon());
            v.setWebViewDisplay(view.isWebViewDisplay());
            v.setTitle(view.getTitle());
            v.setCurrent(cursor == i);
        }
        tabLayout.invalidate();
    }

    /**
     * Grows and fades the tab in from its bottom-left corner while scrolling from the old position
     * to the tab's left edge. Example: scroll 0 and tab left 300 reach 150 at value 0.5.
     */
    private void animateTabOpen(int position) {
        final View tabView = tabViews.get(position).getView();
        final int oldScrollX = getScrollX();
        final int newScrollX = tabView.getLeft();

        animator = ValueAnimator.ofFloat(0f, 1f);

        ViewHelper.setPivotX(tabView, 0f);
        ViewHelper.setPivotY(tabView, tabView.getMeasuredHeight());

        animator.addListener(new AnimatorListenerAdapter() {
            // Restores full size and opacity so an interrupted open does not leave a shrunken or
            // faded tab.
            @Override
            public void onAnimationCancel(Animator animation) {
                ViewHelper.setAlpha(tabView, 1f);
                ViewHelper.setScaleX(tabView, 1f);
                ViewHelper.setScaleY(tabView, 1f);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float progress = (Float) va.getAnimatedValue();
                ViewHelper.setAlpha(tabView, progress);
                ViewHelper.setScaleX(tabView, progress);
                ViewHelper.setScaleY(tabView, progress);
                ClassicAddressBarTab.this.scrollTo((int) (oldScrollX + progress * (newScrollX - oldScrollX)), 0);
            }
        });

        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Shrinks and fades the closing tab while its neighbours slide into the gap. The counts still
     * include the closing tab here, because onTabRemoved calls this before it changes either list.
     */
    private void animateClose(int position, final Runnable onEndCallback) {
        final View tabView = tabViews.get(position).getView();
        // Horizontal step between neighbouring tabs, given the 50 overlap set in updateTabLayout.
        final int tabWidthOffset =  ClassicAddressBarTab.tabWidth - 50;
        final int oldScrollX = getScrollX();
        final List<View> tabsToMove = new ArrayList<View>();

        // scrollTabs is set when the remaining tabs are wider than the strip. In that case the
        // side with more tabs slides toward the gap. Example: ten tabs and position 7 give 7 > 2,
        // so tabs 0 to 6 move right; otherwise the tabs after the closing one move left.
        boolean scrollTabs = (getTabCount() - 1) * tabWidthOffset > getMeasuredWidth();
        boolean leftSide = scrollTabs && position > getTabCount() - position - 1;

        int firstToMove = leftSide ? 0 : position + 1;
        int endToMove = leftSide ? position : getTabCount();

        for (int i = firstToMove; i < endToMove; i++) {
            tabsToMove.add(tabViews.get(i).getView());
        }

        animator = ValueAnimator.ofFloat(1f, 0f);

        ViewHelper.setPivotX(tabView, 0f);
        ViewHelper.setPivotY(tabView, tabView.getMeasuredHeight());

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (View v : tabsToMove) {
                    ViewHelper.setTranslationX(v, 0f);
                }
                onEndCallback.run();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                ViewHelper.setAlpha(tabView, progress);
                ViewHelper.setScaleX(tabView, progress);
                ViewHelper.setScaleY(tabView, progress);
                for (View v : tabsToMove) {
                    if (leftSide) {
                        ViewHelper.setTranslationX(v, tabWidthOffset * (1 - progress));
                    } else {
                        ViewHelper.setTranslationX(v, tabWidthOffset * (progress - 1));
                    }
                }
                // Without overflow, the scroll eases toward 0 as the value falls to 0.
                if (!scrollTabs) {
                    ClassicAddressBarTab.this.scrollTo((int) (oldScrollX * progress), 0);
                }
            }
        });

        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Counts layout children, which include a tab that is still fading out after its close.
     */
    final int getTabCount() {
        return tabLayout.getChildCount();
    }

    @Override
    public void onTabSwitched(int position) {
        refreshTabs();
    }

    @Override
    public void onTabAdded(final int position, int hashCode) {
        cancelAnimation();
        final TabItemView tabItem = new TabItemView(getContext());
        // Positions outside the current range, including negative ones, append at the end.
        if (position < getTabCount() && position >= 0) {
            tabLayout.addView(tabItem.getView(), position);
            tabViews.add(position, tabItem);
        } else {
            tabLayout.addView(tabItem.getView());
            tabViews.add(tabItem);
        }

        tabItem.setOnCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time because earlier closes shift positions; -1
                // means the tab is already gone, even while its view still fades out.
                int position = tabViews.indexOf(tabItem);
                if (position != -1) {
                    PrivateDataCleaner.getInstance().closeTab(position);
                }
            }
        });

        tabItem.setOnSelectClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tabViews.indexOf(tabItem);
                if (position != -1) {
                    PrivateDataCleaner.getInstance().selectTab(position);
                }
            }
        });

        tabItem.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = tabViews.indexOf(tabItem);
                if (position != -1) {
                    // Only one tab left means the reduced menu.
                    showTabMenu(position, tabViews.size() == 1);
                }
                // Returning true consumes the long press, so no select click follows it.
                return true;
            }
        });

        refreshTabs();
        updateTabLayout();

        // The open animation waits for the next pre-draw, when the new view has been laid out and
        // its left edge and height are real. The listener removes itself so it runs once.
        tabLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                tabLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                animateTabOpen(position);
                return true;
            }
        });
    }

    @Override
    public void onTabLoadingChanged(int position, boolean webViewDisplay) {
        if (position >= 0 && position < getTabCount()) {
            TabItemView tabItemView = tabViews.get(position);
            tabItemView.setWebViewDisplay(webViewDisplay);
        }
        refreshTabs();
    }

    @Override
    public void onTitleChanged(CustomWebView view, String title) {
        int position = PrivateDataCleaner.getInstance().indexOf(view);
        // The position comes from the singleton's index of the web view and is used only if the
        // strip has a tab there.
        if (position != -1 && position >= 0 && position < getTabCount()) {
            TabItemView tabItemView = tabViews.get(position);
            tabItemView.setTitle(title);
        }
    }

    @Override
    public void onPageStarted(CustomWebView view, String title, Bitmap favicon) {
        int position = PrivateDataCleaner.getInstance().indexOf(view);
        if (position != -1 && position >= 0 && position < getTabCount()) {
            TabItemView tabItemView = tabViews.get(position);
            tabItemView.setTitle(title);
            tabItemView.setFavicon(favicon);
        }
    }

    @Override
    public void onLoadingStateChanged(CustomWebView view, boolean finished) {
        int position = PrivateDataCleaner.getInstance().indexOf(view);
        if (position != -1 && position >= 0 && position < getTabCount()) {
            TabItemView tabitemView = tabViews.get(position);
            tabitemView.setLoadFinished(finished);
        }
    }

    public void onDataChanged(boolean outSide) {
        refreshTabs();
    }

    @Override
    public void onTabChanged(int position) {
        refreshTabs();
    }

    @Override
    public void onTabRemoved(final int position, int hashCode) {
        // Events for positions the strip does not hold are ignored.
        if (position < 0 || position >= getTabCount())
            return;

        // Cancelling here ends any earlier close at once, running its pending view removal before
        // this close measures the counts.
        cancelAnimation();
        animateClose(position, new Runnable() {
            @Override
            public void run() {
                // The view is removed only after the close animation, using the position captured
                // when the event arrived.
                tabLayout.removeViewAt(position);
                refreshTabs();
                updateTabLayout();
            }
        });
        // The entry goes at once, so taps during the animation find the manager's positions.
        tabViews.remove(position);
    }

    @Override
    public void onTabFocused(int position) {
        // The tab states are refreshed even for an invalid position, before the range check.
        refreshTabs();
        if (position < 0 || position >= getTabCount())
            return;

        final View tabView = tabLayout.getChildAt(position);
        if (tabView == null)
            return;
        // Scrolls 100 ms later so the tab's left edge sits at the strip's start, reading getLeft
        // at that moment.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tabView.getLeft(), 0);
            }
        }, 100);
    }
}
