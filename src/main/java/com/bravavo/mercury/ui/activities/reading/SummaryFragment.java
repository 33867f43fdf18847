/*
 * Builds one summary tab's list from the reading stats its host screen has already loaded.
 * newInstance stores the tab number in the arguments, and onCreateView looks up that tab's lines
 * and shows them as plain text rows, or the empty view when there are none.
 */
package com.bravavo.mercury.ui.activities.reading;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravavo.mercury.R;

/**
 * One tab of the profile summary (0 articles, 1 archived, 2 tags): the lines the screen's loaded
 * {@link ReadingStats} hold for it.
 */
public class SummaryFragment extends Fragment {

    private static final String ARG_TAB = "tab";

    public static SummaryFragment newInstance(int tab) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_summary, container, false);
        ListView list = (ListView) root.findViewById(R.id.list);
        list.setEmptyView(root.findViewById(R.id.empty));
        // The cast means this fragment works only inside InfoSummaryActivity, and the stats must
        // be loaded before the view is created.
        ReadingStats stats = ((InfoSummaryActivity) getActivity()).getStats();
        // getLines sends any tab number other than 0 or 1 to the sites list.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                stats.getLines(getArguments().getInt(ARG_TAB))));
        return root;
    }
}
