package com.bravavo.mercury.ui.widget.webview;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.TabContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab manager: it owns the tabs (one ContentView each) shown in MainActivity's TabContainer,
 * keeps the current one, and tells its listeners about every change.
 */
public class PrivateDataCleaner implements TabBarDataChangeListener {

    public static final String DASHBOARD_URL = "file:///android_asset/dashboard/mercury_empty_dashboard.html";

    private static PrivateDataCleaner instance;

    private MainActivity activity;
    private TabContainer tabContainer;
    private CustomWebChromeClient chromeClient;
    private final List<ContentView> tabs = new ArrayList<ContentView>();
    private int currentIndex = -1;
    private final List<TabEventListener> tabEventListeners = new ArrayList<TabEventListener>();
    private final List<TabBarDataChangeListener> dataChangeListeners = new ArrayList<TabBarDataChangeListener>();

    public static synchronized PrivateDataCleaner getInstance() {
        if (instance == null) {
            instance = new PrivateDataCleaner();
        }
        return instance;
    }

    /**
     * Binds the manager to the browser screen; tabs of an earlier screen are dropped.
     */
    public void attach(MainActivity activity, TabContainer tabContainer, CustomWebChromeClient chromeClient) {
        this.activity = activity;
        this.tabContainer = tabContainer;
        this.chromeClient = chromeClient;
        tabs.clear();
        currentIndex = -1;
        tabEventListeners.clear();
        dataChangeListeners.clear();
    }

    public void addTabEventListener(TabEventListener listener) {
        tabEventListeners.add(listener);
    }

    public void addDataChangeListener(TabBarDataChangeListener listener) {
        dataChangeListeners.add(listener);
    }

    /**
     * Opens a tab on the home page and makes it the current one.
     */
    public int addTab() {
        int position = createTab();
        getWebView(position).loadUrl(DASHBOARD_URL);
        selectTab(position);
        return position;
    }

    private int createTab() {
        ContentView tab = new ContentView(activity);
        CustomWebView webView = (CustomWebView) tab.getWebView();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new AdBlockWebViewClient());
        webView.setTabBarDataChangeListener(this);
        tab.setOnHeaderChangedListener(activity.toolbar);
        tabs.add(tab);
        tabContainer.addView(tab);
        int position = tabs.size() - 1;
        for (TabEventListener listener : tabEventListeners) {
            listener.onTabAdded(position, tab.hashCode());
        }
        return position;
    }

    /**
     * Closes the tab; the last one closing leaves a new empty tab.
     */
    public void closeTab(int position) {
        closeTab(position, true);
    }

    /**
     * Closes the tab; without destroy its page stays alive, so restoreTab can bring it back.
     */
    public void closeTab(int position, boolean destroy) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        ContentView tab = tabs.remove(position);
        tabContainer.removeView(tab);
        if (destroy) {
            tab.getWebView().destroy();
        } else {
            tab.detachWebView();
        }
        for (TabEventListener listener : tabEventListeners) {
            listener.onTabRemoved(position, tab.hashCode());
        }
        if (tabs.isEmpty()) {
            currentIndex = -1;
            addTab();
        } else if (position < currentIndex || currentIndex >= tabs.size()) {
            selectTab(currentIndex - 1);
        } else {
            selectTab(currentIndex);
        }
    }

    /**
     * Closes the only tab, kept alive for undo; a new empty tab takes its place.
     */
    public void closeLastTab(int position) {
        closeTab(position, false);
    }

    /**
     * Closes every tab, the given one last; a new empty tab is left.
     */
    public void closeAllTabs(int position) {
        for (int i = tabs.size() - 1; i >= 0; i--) {
            if (i != position) {
                closeTab(i);
            }
        }
        closeTab(0);
    }

    /**
     * Closes every tab and forgets the pages' history, cache, cookies and form data.
     */
    public void clearAllTraces() {
        clearPrivateData();
        activity.clearHeaders();
        closeAllTabs(currentIndex);
    }

    /**
     * Puts a tab closed without destroy back at its position and selects selectedIndex.
     */
    public void restoreTab(ContentView tab, int position, int selectedIndex, boolean select) {
        position = Math.max(0, Math.min(position, tabs.size()));
        tabs.add(position, tab);
        tabContainer.addView(tab, position);
        for (TabEventListener listener : tabEventListeners) {
            listener.onTabAdded(position, tab.hashCode());
        }
        selectTab(select ? Math.min(selectedIndex, tabs.size() - 1) : currentIndex >= position ? currentIndex + 1 : currentIndex);
    }

    /**
     * The tab switcher is done: the current tab is shown and every listener refreshed.
     */
    public void applyTabChanges() {
        selectTab(Math.min(currentIndex, tabs.size() - 1));
    }

    public void selectTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        currentIndex = position;
        tabContainer.setDisplayedChild(position);
        for (TabEventListener listener : tabEventListeners) {
            listener.onTabSwitched(position);
            listener.onTabFocused(position);
        }
        activity.onCurrentPageChanged();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public ContentView getTab(int position) {
        return position < 0 || position >= tabs.size() ? null : tabs.get(position);
    }

    public List<ContentView> getTabs() {
        return tabs;
    }

    public CustomWebView getWebView(int position) {
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return (CustomWebView) tabs.get(position).getWebView();
    }

    public CustomWebView getCurrentWebView() {
        return getWebView(currentIndex);
    }

    public ContentView getCurrentTab() {
        return currentIndex < 0 || currentIndex >= tabs.size() ? null : tabs.get(currentIndex);
    }

    public int indexOf(CustomWebView webView) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getWebView() == webView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the URL in the current tab.
     */
    public void loadUrl(String url) {
        CustomWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.loadUrl(url);
            activity.onCurrentPageChanged();
        }
    }

    /**
     * Loads the URL in a new tab, which becomes the current one unless it opens in the
     * background.
     */
    public void openInNewTab(String url, boolean background) {
        int position = createTab();
        getWebView(position).loadUrl(url);
        if (!background) {
            selectTab(position);
        }
    }

    /**
     * Forgets what browsing left behind: each tab's history, cache and form data, saved form and
     * login data, cookies and stored site data.
     */
    public void clearPrivateData() {
        for (ContentView tab : tabs) {
            tab.getWebView().clearHistory();
            tab.getWebView().clearCache(true);
            tab.getWebView().clearFormData();
        }
        WebViewDatabase.getInstance(activity).clearFormData();
        WebViewDatabase.getInstance(activity).clearHttpAuthUsernamePassword();
        CookieManager.getInstance().removeAllCookie();
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * A tab's page started or finished loading.
     */
    void onPageChanged(CustomWebView webView) {
        int position = indexOf(webView);
        if (position < 0) {
            return;
        }
        webView.setWebViewDisplay(!CustomWebView.isEmptyDashboardView(webView));
        for (TabEventListener listener : tabEventListeners) {
            listener.onTabLoadingChanged(position, webView.isWebViewDisplay());
            listener.onTabChanged(position);
        }
        if (position == currentIndex) {
            activity.onCurrentPageChanged();
        }
    }

    @Override
    public void onTitleChanged(CustomWebView view, String title) {
        for (TabBarDataChangeListener listener : dataChangeListeners) {
            listener.onTitleChanged(view, title);
        }
    }

    @Override
    public void onPageStarted(CustomWebView view, String title, Bitmap favicon) {
        for (TabBarDataChangeListener listener : dataChangeListeners) {
            listener.onPageStarted(view, title, favicon);
        }
    }

    @Override
    public void onLoadingStateChanged(CustomWebView view, boolean finished) {
        for (TabBarDataChangeListener listener : dataChangeListeners) {
            listener.onLoadingStateChanged(view, finished);
        }
    }
}
