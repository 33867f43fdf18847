/*
 * Shows the tracks loaded by PlayListManager as a selectable list and hands the chosen file paths
 * back to the activity that started it. onCreate loads the items and wires the list view to a
 * TrackListAdapter, through which taps and the select-all menu entry change the selection. The
 * done menu item and onSaveChanges both end in returnSelectedTracks, which finishes with result
 * code 10 and the paths under "track_list_add"; the close item finishes without setting a result.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.MusicTrack;
import com.bravavo.mercury.model.adapters.TrackListAdapter;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.utils.SelectAllToggle;
import com.bravavo.mercury.utils.data.PlayListManager;

import java.util.ArrayList;
import java.util.List;

public class MusicAddActivity extends BaseActivity2 {

	private MercuryApplication app;
	/**
	 * Items from PlayListManager.load; the adapter receives this same list, so selection flags set
	 * through it are what toSelectedPaths later reads.
	 */
	private ArrayList<SelectableItem<FileItem>> tracks;
	private TrackListAdapter adapter;
	private ListView listView;

	private void returnSelectedTracks() {
		Intent intent = new Intent();
		// The key "track_list_add" and the code 10 below are what
		// MusicPlayListActivity.onActivityResult checks before adding the paths.
		intent.putExtra("track_list_add", toSelectedPaths(adapter.getItems()));
		this.setResult(10, intent);
		this.finish();
	}

	// Returns the paths of the selected tracks, or null when there are no items at all.
	private String[] toSelectedPaths(ArrayList<SelectableItem<FileItem>> items) {
		if (items == null || items.isEmpty()) {
			return null;
		}

		// For items [a selected, b not, c selected] this yields [a's path, c's path]; a non-empty
		// list with nothing selected gives an empty array rather than null.
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			SelectableItem<FileItem> item = items.get(i);
			if (item.selected) {
				paths.add(((MusicTrack) item.item).getPath());
			}
		}

		String[] res = new String[paths.size()];
		for (int i = 0; i < paths.size(); i++) {
			res[i] = paths.get(i).toString();
		}

		return res;
	}

	private void findListView() {
		listView = (ListView) this.findViewById(R.id.listView);
	}

	private void bindItemClickListener() {
		// The listener reads adapter only when a row is tapped, so adapter being assigned after
		// this call in onCreate causes no problem.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.onItemClick(parent, view, position, id);
				setDisplayWarning(true);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate so they are already in place while the base
		// class runs its own creation.
		this.setIsOnOrientation(false);
		this.setIsOnTheme(false);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_music_list_selected);

		app = (MercuryApplication) this.getApplication();
		tracks = PlayListManager.load(app);

		findListView();
		bindItemClickListener();
		adapter = new TrackListAdapter(this);
		adapter.setItems(tracks);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.addtracks, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.addtracks_app_done:
			returnSelectedTracks();
			return true;
		case R.id.addtracks_app_close:
			this.finish();
			return true;
		case R.id.menu_select_all_option:
			// A toggle result of 0 selects every item and 1 clears them all; any other value
			// leaves the selection as it is, though the list is still redrawn.
			int option = SelectAllToggle.toggle(item);
			switch (option) {
			case 0:
				adapter.setAllSelected(true);
				break;
			case 1:
				adapter.setAllSelected(false);
				break;
			}
			setDisplayWarning(true);
			adapter.notifyDataSetChanged();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveChanges() {
		returnSelectedTracks();
	}

}
