/*
 * Shows the music items in a ListView, reusing the shared selection logic. The adapter must be a
 * MusicListAdapter, because it is cast to handle item clicks and long clicks. When the action mode
 * ends, the list also drops its checked choices.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapters.MusicListAdapter;
import com.bravavo.mercury.ui.widget.EmptyViewHelper;

public class MusicListFragment extends BaseMusicFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_music_list, null);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);
		// Runs after the base class leaves selection mode; the layout request makes rows redraw
		// without the old checks.
		listView.clearChoices();
		listView.requestLayout();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter must be set through setAdapter before this runs, or the list starts without
		// one.
		listView = (ListView) view.findViewById(R.id.activity_music_list);
		listView.setEmptyView(EmptyViewHelper.createEmptyView(getActivity(), listView));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((MusicListAdapter)adapter);
		listView.setOnItemLongClickListener((MusicListAdapter)adapter);
	}
}
