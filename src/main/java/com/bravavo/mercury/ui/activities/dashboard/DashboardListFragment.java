/*
 * Shows the item list of the ColorUtils singleton in a ListView and keeps it current in two ways.
 * onResume asks the singleton to refresh and rebuilds the adapter. A Handler registered with the
 * singleton rebuilds it whenever a message with what 0 arrives. The view setup in onViewCreated
 * runs only while the inherited initialized flag is false, and onDestroy hands the handler back so
 * the singleton stops posting to this fragment.
 */
package com.bravavo.mercury.ui.activities.dashboard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.datasource.ColorUtils;
import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.base.BaseFragment;
import com.bravavo.mercury.ui.activities.dashboard.adapters.DashboardListAdapter;
import com.bravavo.mercury.ui.widget.fab.FabScrollListener;

public class DashboardListFragment extends BaseFragment {

    private ColorUtils dataManager;
    private DashboardListAdapter adapter;
    private ListView listView;
    private Handler handler;

    /**
     * Copies the singleton's current items into the adapter and tells the list to redraw. Both
     * onResume and the handler message use it, so it needs the adapter that onViewCreated creates.
     */
    private void refreshAdapter() {
        adapter.setItems(dataManager.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The padding is reapplied only for a known portrait or landscape orientation and only
        // once the list exists; other orientation values leave the padding as it is.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && listView != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal);
            listView.setPadding(margin, 0, margin, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflateLayout(inflater, container, R.layout.fragment_dashboard_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        dataManager.refresh();
        refreshAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The singleton lets go of this fragment's handler, but not of a newer fragment's.
        if (dataManager != null) {
            dataManager.removeHandler(handler);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dataManager = ColorUtils.getInstance();
        dataManager.refresh();

        if (!initialized) {
            initialized = true;
            listView = (ListView) view.findViewById(R.id.dashboard_list);
            // Keeping the handler in a field is what lets onDestroy remove this exact instance.
            // Messages with any other what value are ignored.
            dataManager.setHandler(handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0) {
                        refreshAdapter();
                    }
                }
            });

            adapter = new DashboardListAdapter(getActivity(), dataManager);
            listView.setAdapter(adapter);

            FabScrollListener onScrollListener = new FabScrollListener();
            onScrollListener.setMainActivity((MainActivity) getActivity());
            listView.setOnScrollListener(onScrollListener);
        }
    }
}
