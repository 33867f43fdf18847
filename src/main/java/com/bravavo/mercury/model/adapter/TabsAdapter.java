/*
 * Draws one card per open tab from a list of ContentView supplied by the caller, showing the web
 * view's title and URL and a close button. The current tab, by PrivateDataCleaner's current index,
 * is shown as selected. Close taps go to an OnTabCloseListener with the position stored on the
 * button at bind time.
 */
package com.bravavo.mercury.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.webview.ContentView;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;

import java.util.List;

/**
 * One card per open tab (title, address, close button) over the tab manager's live list.
 */
public class TabsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null until setTabs is called, and then treated as empty; setTabs does not notify, so the
     * caller must refresh the list afterwards.
     */
    private List<ContentView> tabs;
    private OnTabCloseListener onTabCloseListener;

    public TabsAdapter(Context context) {
        this.context = context;
    }

    public void setTabs(List<ContentView> tabs) {
        this.tabs = tabs;
    }

    public void setOnTabCloseListener(OnTabCloseListener listener) {
        onTabCloseListener = listener;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public ContentView getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the tab object's hash code, so an id follows the tab rather than its position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.fliptabs_item, parent, false);
            // The click listener is attached once, when a row is inflated, and reads the position
            // from the button's tag, so a recycled row reports the position it was last bound to.
            row.findViewById(R.id.tab_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabCloseListener != null) {
                        // A close tap with no listener set is ignored.
                        onTabCloseListener.onTabClose((Integer) v.getTag());
                    }
                }
            });
        }
        // Each tab's web view must be a CustomWebView, or this cast throws.
        CustomWebView webView = (CustomWebView) getItem(position).getWebView();
        // An empty or null title shows the new tab label instead.
        String title = webView.getTitle();
        ((TextView) row.findViewById(R.id.tab_title)).setText(TextUtils.isEmpty(title) ? context.getString(R.string.new_tab) : title);
        ((TextView) row.findViewById(R.id.tab_url)).setText(webView.getUrl());
        // Re-tagged on every bind so the shared click listener sees this row's current position.
        row.findViewById(R.id.tab_close).setTag(position);
        row.setSelected(position == PrivateDataCleaner.getInstance().getCurrentIndex());
        return row;
    }
}
