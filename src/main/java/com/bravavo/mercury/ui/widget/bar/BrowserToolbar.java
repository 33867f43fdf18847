package com.bravavo.mercury.ui.widget.bar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.webview.HeaderChangedListener;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.ui.widget.webview.TabEventListener;

/**
 * The browser's toolbar: the omnibox over a row of buttons and the page's loading progress. It
 * slides away with the page's header. Registered with the tab manager, its tabs button shows the
 * number of open tabs.
 */
public class BrowserToolbar extends LinearLayout implements HeaderChangedListener, TabEventListener {

    private OmniboxBar omnibox;
    private ProgressBar progressBar;
    private Button tabsButton;
    private boolean outSide;

    public BrowserToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.browser_toolbar, this, true);
        omnibox = (OmniboxBar) findViewById(R.id.omnibox);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        tabsButton = (Button) findViewById(R.id.tabs_button);
    }

    public OmniboxBar getOmnibox() {
        return omnibox;
    }

    /**
     * The bar shows while the page loads and hides at 100.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * outSide: the home page is shown rather than a web page.
     */
    public void applyTheme(boolean outSide) {
        this.outSide = outSide;
        omnibox.applyTheme(outSide);
        // The menu buttons sit on the omnibox's colour.
        setBackgroundColor(((ColorDrawable) omnibox.getBackground()).getColor());
    }

    public void setPrivateMode(boolean isPrivate, boolean isTablet) {
        omnibox.applyAreaBackground(isPrivate, outSide);
    }

    @Override
    public void onHeaderChanged(boolean shown) {
        View bar = (View) getParent();
        bar.animate().translationY(shown ? 0 : -bar.getHeight()).start();
    }

    @Override
    public void onTabAdded(int position, int hashCode) {
        tabsButton.setText(String.valueOf(PrivateDataCleaner.getInstance().getTabCount()));
    }

    @Override
    public void onTabRemoved(int position, int hashCode) {
        onTabAdded(position, hashCode);
    }

    @Override
    public void onTabSwitched(int position) {
    }

    @Override
    public void onTabLoadingChanged(int position, boolean webViewDisplay) {
    }

    @Override
    public void onTabChanged(int position) {
    }

    @Override
    public void onTabFocused(int position) {
    }
}
