/*
 * Shows one ReadingTab page of the reading list; the tab is kept by name in the fragment
 * arguments. The hosting activity must implement ReadingListCallback, which supplies the rows, and
 * be a ReadingListActivity, which runs the non-Pocket sync. reloadData refills the adapter from
 * getListFor and clearData empties it. A row tap hands the article address to PrivateDataCleaner
 * and closes the activity. The Pocket sync goes through PocketSyncStatus and a Volley queue that
 * is built on first use.
 */
package com.bravavo.mercury.ui.activities.reading;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.data.PocketSyncStatus;
import com.bravavo.mercury.utils.sync.PocketListSync;
import com.bravavo.social.pocket.PocketQuery;

/**
 * One page of the reading list: its items (title and address), newest first. A tap opens the
 * item in the browser; Sync signs in or syncs the list with the account (on the Pocket page: brings
 * the Pocket list).
 */
public class ReadingListFragment extends Fragment implements RefreshableFragment {

    /**
     * The tab is stored by enum name and read back with valueOf, so renaming a constant breaks
     * fragments restored with old arguments.
     */
    private static final String ARG_TAB = "tab";

    private ArrayAdapter<ContentValues> adapter;
    private RequestQueue requestQueue;

    public static ReadingListFragment newInstance(ReadingTab tab) {
        ReadingListFragment fragment = new ReadingListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB, tab.name());
        fragment.setArguments(args);
        return fragment;
    }

    private ReadingTab getTab() {
        // getTab needs the arguments that newInstance sets; without them the lookup fails.
        return ReadingTab.valueOf(getArguments().getString(ARG_TAB));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reading_list, container, false);
        // simple_list_item_2 holds two text views: text1 gets the title and text2 the address.
        adapter = new ArrayAdapter<ContentValues>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ContentValues item = getItem(position);
                // An item with no title shows its address on both lines.
                String title = item.getAsString("title");
                ((TextView) row.findViewById(android.R.id.text1))
                        .setText(TextUtils.isEmpty(title) ? item.getAsString("article_url") : title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getAsString("article_url"));
                return row;
            }
        };
        ListView list = (ListView) root.findViewById(R.id.list);
        list.setEmptyView(root.findViewById(R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrivateDataCleaner.getInstance().loadUrl(adapter.getItem(position).getAsString("article_url"));
                getActivity().finish();
            }
        });
        root.findViewById(R.id.reading_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTab() == ReadingTab.POCKET) {
                    syncPocket();
                } else {
                    ((ReadingListActivity) getActivity()).syncReadingList();
                }
            }
        });
        reloadData();
        return root;
    }

    /** Brings the Pocket list's items into the Pocket page, page by page (one sync at a time). */
    private void syncPocket() {
        // When startSyncing refuses, the method returns without making any request.
        if (!PocketSyncStatus.getInstance().startSyncing()) {
            return;
        }
        if (requestQueue == null) {
            // The queue is made once per fragment, on the application context rather than the
            // activity.
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        // The page's rows do not change here; new items appear only when reloadData runs again.
        PocketListSync.syncPocketList(getActivity().getApplicationContext(), requestQueue, new PocketQuery());
    }

    @Override
    public void clearData() {
        // Before onCreateView there is no adapter, so clearData and reloadData do nothing then.
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void reloadData() {
        // getActivity is null while the fragment is detached, and the cast needs the host to
        // implement ReadingListCallback.
        if (adapter != null && getActivity() != null) {
            // Clearing first keeps rows from doubling on each reload.
            adapter.clear();
            adapter.addAll(((ReadingListCallback) getActivity()).getListFor(getTab()).getItems());
        }
    }
}
