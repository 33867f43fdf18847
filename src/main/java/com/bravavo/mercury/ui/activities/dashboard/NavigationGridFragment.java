/*
 * Shows navigation items in a sticky-header grid and opens them in the web view, either by a plain
 * click or through a long-press menu. Items come from NavigationManager, which is handed a Volley
 * request queue that this fragment creates lazily and stops in onDestroy. onResume reloads the
 * items and registers a receiver for the navigation-updated broadcast, and onPause unregisters it,
 * so the two calls must stay paired. Clicks and long clicks look up the item through the adapter
 * and skip null and placeholder entries.
 */
package com.bravavo.mercury.ui.activities.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bravavo.mercury.R;
import com.bravavo.mercury.analytics.UsageTracker;
import com.bravavo.mercury.model.adapters.NavigationAdapter;
import com.bravavo.mercury.model.items.NavigationItem;
import com.bravavo.mercury.model.items.SpeedDialItem;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.fab.FabScrollListener;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.data.NavigationManager;
import com.bravavo.mercury.utils.data.SpeedDialManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.Arrays;

public class NavigationGridFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private NavigationAdapter adapter;

    private RequestQueue requestQueue;

    private NavigationUpdateReceiver navigationReceiver = new NavigationUpdateReceiver(this);


    /**
     * A null result from NavigationManager reaches the adapter as a null list, not an empty one.
     */
    final void reloadItems() {
        NavigationItem[] navigationItems = NavigationManager.
                loadItems(getActivity(), getRequestQueue());

        adapter.setItems(navigationItems == null ? null : Arrays.asList(navigationItems));
    }

    /**
     * The queue is created on first use and reused afterwards, so every reload shares one queue.
     * It needs an attached activity for its context.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_grid, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The three tracking calls run before the item check, so a tap on a placeholder is still
        // counted.
        UsageTracker.trackNavigationClick();
        UsageTracker.trackNavigationItemClick();
        UsageTracker.trackNavigationOpen();
        NavigationItem navigationItem = (NavigationItem) adapter.getItem(position);
        if (navigationItem == null || navigationItem.isPlaceholder()) {
            return;
        }
        PrivateDataCleaner.getInstance().loadUrl(navigationItem.getUrl());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final NavigationItem navigationItem = (NavigationItem) adapter.getItem(position);
        if (navigationItem == null || navigationItem.isPlaceholder()) {
            // Returning true even for a placeholder consumes the long press, so no normal click
            // follows it.
            return true;
        }

        String invisible = getString(R.string.session_invisible);
        String visible = getString(R.string.session_visible);
        String speedDial = getString(R.string.speed_dial);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the items array built below. Case 0 is the
                // session_invisible entry, case 1 the session_visible entry that opens in a new
                // tab, and case 2 the speed-dial entry. Reordering the array means reordering
                // these cases.
                switch (which) {
                    case 0:
                        PrivateDataCleaner.getInstance().loadUrl(navigationItem.getUrl());
                        break;
                    case 1:
                        PrivateDataCleaner.getInstance().openInNewTab(navigationItem.getUrl(), true);
                        break;
                    case 2:
                        // Only the title and URL are carried over into the new speed-dial item.
                        SpeedDialItem item = new SpeedDialItem(
                                navigationItem.getTitle(),
                                navigationItem.getUrl()
                        );
                        SpeedDialManager.add(getActivity(), item);
                        break;
                }
            }
        };

        new AlertDialog.Builder(getActivity())
                .setTitle(navigationItem.getTitle())
                .setItems(new String[]{invisible, visible, speedDial}, clickListener)
                .show();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so this relies on onResume
        // having registered it.
        getActivity().unregisterReceiver(navigationReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's threads; a new instance makes its own queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items are reloaded before the receiver is registered, so an update broadcast sent in
        // between is not received.
        reloadItems();
        getActivity().registerReceiver(navigationReceiver,
                new IntentFilter("action_navigation_updated"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) view.findViewById(R.id.session_grid);

        // Headers scroll with the content instead of staying pinned.
        gridView.setAreHeadersSticky(false);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        if (Build.VERSION.SDK_INT >= 14) {
            gridView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        }

        adapter = new NavigationAdapter(getActivity());
        gridView.setAdapter(adapter);

        // The scroll listener is given the hosting MainActivity, so this fragment must live in a
        // MainActivity or the cast fails.
        FabScrollListener onScrollListener = new FabScrollListener();
        onScrollListener.setMainActivity((MainActivity) getActivity());
        gridView.setOnScrollListener(onScrollListener);
    }
}
