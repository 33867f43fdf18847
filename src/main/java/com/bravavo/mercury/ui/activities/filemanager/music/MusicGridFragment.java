/*
 * Shows the music items in a GridView, reusing the shared selection logic. The adapter must be set
 * before the view is created and must be a MusicGridAdapter, because it is cast to serve as the
 * grid's click and long-click listener.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapters.MusicGridAdapter;
import com.bravavo.mercury.ui.widget.EmptyViewHelper;

public class MusicGridFragment extends BaseMusicFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_music_grid, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sets the inherited listView that the base class's selection code relies on.
		listView = (GridView) view.findViewById(R.id.activity_music_grid);
		listView.setEmptyView(EmptyViewHelper.createEmptyView(getActivity(), listView));
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener((MusicGridAdapter)adapter);
		listView.setOnItemClickListener((MusicGridAdapter)adapter);
	}
}
