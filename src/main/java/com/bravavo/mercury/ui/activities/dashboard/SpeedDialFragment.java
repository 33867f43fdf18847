/*
 * Shows speed-dial entries in a draggable grid. A tap opens the entry's URL, opens the editor for
 * that entry, or opens an empty editor for a new one, and a drag stores the new order. Every
 * change goes through SpeedDialManager and is followed by reload, which broadcasts an update and
 * refills the adapter with a copy of the stored list. onViewCreated initializes SpeedDialManager
 * before onResume first reloads, and the receiver registered in onResume is unregistered in
 * onPause.
 */
package com.bravavo.mercury.ui.activities.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.analytics.UsageTracker;
import com.bravavo.mercury.model.adapters.SpeedDialAdapter;
import com.bravavo.mercury.model.items.SpeedDialItem;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.fab.FabScrollListener;
import com.bravavo.mercury.ui.widget.listview.DraggableGridView;
import com.bravavo.mercury.ui.widget.listview.OnItemPositionChangedListener;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.data.SpeedDialManager;

import java.util.ArrayList;

public class SpeedDialFragment extends Fragment implements AdapterView.OnItemClickListener,
        OnItemPositionChangedListener {

    private SpeedDialAdapter adapter;

    private SpeedDialUpdateReceiver speedDialReceiver = new SpeedDialUpdateReceiver(this);

    /**
     * The flag is passed straight to SpeedDialManager.getItems, and every call in this fragment
     * passes false. The sent action differs from the one this fragment's receiver filters on, so
     * it does not trigger that receiver.
     */
    final void reload(boolean reload) {
        getActivity().sendBroadcast(new Intent("bravavo.mercury.action.speed_dial_update"));

        // Copying into a new ArrayList gives the adapter its own list object.
        adapter.setItems(new ArrayList<SpeedDialItem>
                (SpeedDialManager.getItems(getActivity(), reload)));
    }

    @Override
    public void onItemPositionChanged(int oldPosition, int newPosition) {
        // The move is stored first so that the reload reads the new order.
        SpeedDialManager.move(getActivity(), oldPosition, newPosition);
        reload(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used for both add and edit. A save in either case reloads, and a
        // cancel leaves the grid as it is.
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {
            reload(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed_dial, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UsageTracker.trackSpeedDialClick();
        UsageTracker.trackSpeedDialItemClick();
        // View type 1 is the "add" cell.
        if (adapter.getItemViewType(position) == 1) {
            // No extras are attached, which is what puts SpeedDialEditActivity in add mode.
            startActivityForResult(new Intent(getActivity(), SpeedDialEditActivity.class),
                    1);
        } else {
            SpeedDialItem item = (SpeedDialItem) adapter.getItem(position);
            // While the adapter shows its toggle, a tap edits the entry instead of opening it. The
            // adapter position is sent as the slot that SpeedDialEditActivity updates.
            if (adapter.isToggleShown()) {
                Intent intent = new Intent(getActivity(), SpeedDialEditActivity.class);
                intent.putExtra("item", item);
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            } else {
                UsageTracker.trackSpeedDialOpen();
                UsageTracker.trackSpeedDialUrl(item.getUrl());
                PrivateDataCleaner.getInstance().loadUrl(item.getUrl());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(speedDialReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload(false);
        getActivity().registerReceiver(speedDialReceiver,
                new IntentFilter("action_speed_dial_updated"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DraggableGridView gridView = (DraggableGridView) view.findViewById(R.id.speed_dial);

        gridView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);

        gridView.setOnItemClickListener(this);
        gridView.setOnItemPositionChangedListener(this);
        // One listener pauses image loading while flinging and keeps the FAB listener's work.
        FabScrollListener onScrollListener = new FabScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while flinging and resumed otherwise.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    MercuryApplication.getInstance().getImageLoader().resumeTag("tag:speeddial");
                } else {
                    MercuryApplication.getInstance().getImageLoader().pauseTag("tag:speeddial");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };

        adapter = new SpeedDialAdapter(getActivity());
        gridView.setAdapter(adapter);

        // Runs after the adapter is attached and before onResume, whose reload reads the stored
        // items.
        SpeedDialManager.initialize(getActivity());

        // The cast requires the host to be a MainActivity.
        onScrollListener.setMainActivity((MainActivity) getActivity());
        gridView.setOnScrollListener(onScrollListener);
    }
}
