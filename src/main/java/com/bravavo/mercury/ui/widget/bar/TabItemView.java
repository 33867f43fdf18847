/*
 * Wraps one inflated tab layout and keeps it in step with the tab's state. While a page loads, a
 * spinner replaces the favicon. The title shows the page title only when a web page is displayed
 * and the title is non-empty; otherwise it shows the "new tab" string. The display flag and the
 * title are stored separately, so each setter re-derives the text through showTitle, and the order
 * of the two calls does not matter. Selection is shown through the root view's selected state, and
 * the root takes the select and long-press listeners while the close button takes its own.
 */
package com.bravavo.mercury.ui.widget.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravavo.mercury.R;

/**
 * One tab of the classic strip: icon (or a spinner while loading), title and close button.
 */
public class TabItemView {

    private final View view;
    private final ImageView favicon;
    private final ProgressBar progress;
    private final TextView title;
    private final View close;
    /**
     * Together with titleText, this is one of the two inputs showTitle combines; it starts false
     * and titleText starts null, so a fresh tab reads "new tab".
     */
    private boolean webViewDisplay;
    private String titleText;

    public TabItemView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.classic_tab_item, null);
        favicon = (ImageView) view.findViewById(R.id.tab_favicon);
        progress = (ProgressBar) view.findViewById(R.id.tab_progress);
        title = (TextView) view.findViewById(R.id.tab_title);
        close = view.findViewById(R.id.tab_close);
        // Starts in the loaded state, with the favicon visible and the spinner gone.
        setLoadFinished(true);
    }

    public View getView() {
        return view;
    }

    /**
     * Exactly one of the spinner and the favicon is visible after every call.
     */
    public void setLoadFinished(boolean finished) {
        progress.setVisibility(finished ? View.GONE : View.VISIBLE);
        favicon.setVisibility(finished ? View.VISIBLE : View.GONE);
    }

    public void setFavicon(Bitmap icon) {
        // A null icon falls back to the default tab drawable instead of leaving the previous
        // image.
        if (icon == null) {
            favicon.setImageResource(R.drawable.ic_tab_default);
        } else {
            favicon.setImageBitmap(icon);
        }
    }

    /**
     * Without a web page (the home page) the tab reads "new tab".
     */
    public void setWebViewDisplay(boolean display) {
        webViewDisplay = display;
        showTitle();
    }

    public void setTitle(String text) {
        titleText = text;
        showTitle();
    }

    /**
     * For example, display true with the title "News" shows "News", while display true with an
     * empty title, or display false with any title, shows "new tab".
     */
    private void showTitle() {
        if (webViewDisplay && !TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        } else {
            title.setText(R.string.new_tab);
        }
    }

    public void setCurrent(boolean current) {
        // The layout's selected-state drawables use this flag to mark the current tab.
        view.setSelected(current);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void setOnSelectClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        view.setOnLongClickListener(listener);
    }
}
