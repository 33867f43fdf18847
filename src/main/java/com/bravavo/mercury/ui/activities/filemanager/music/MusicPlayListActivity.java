/*
 * Displays the playback service's current queue as a selectable playlist and lets the user add or
 * remove tracks. onCreate indexes the audio files by path on a worker thread, then on the UI
 * thread creates the adapter, binds to the playback service and registers two broadcast receivers.
 * Each service connection and each META_CHANGED or QUEUE_CHANGED broadcast rebuilds the list
 * through buildTrackList, which also updates the title. Removal runs through the action mode;
 * additions come back from MusicAddActivity as paths and are handed to PlaybackManager, so the
 * list itself changes only after the queue does.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.MusicTrack;
import com.bravavo.mercury.model.adapters.PlayListAdapter;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.ui.widget.EmptyViewHelper;
import com.bravavo.mercury.utils.SelectAllToggle;
import com.bravavo.mercury.utils.SelectionHints;
import com.bravavo.mercury.utils.actionmode.ActionModeCallback;
import com.bravavo.mercury.utils.data.FileCategory;
import com.bravavo.mercury.utils.data.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MusicPlayListActivity extends BaseActivity2 implements
		ServiceConnection, ActionModeCallback {

	private ListView listView;
	private PlayListAdapter playlistAdapter;
	private PlaybackConnection playlistHelper;
	private NotificationManager notificationManager;
	private String playlistName = "";
	private ArrayList<SelectableItem<FileItem>> tracks = new ArrayList<SelectableItem<FileItem>>();
	/**
	 * Filled from the worker thread in onCreate and read by buildTrackList to reuse the file items
	 * of known audio paths.
	 */
	private HashMap<String, SelectableItem<FileItem>> trackCache = new HashMap<String, SelectableItem<FileItem>>();
	private ActionMode actionMode;

	private void initListView() {
		listView = (ListView) findViewById(R.id.playlist_list);
	}

	private void updateTitle(int len) {
		// A playlist named "Road" holding 3 tracks gets the title "Road(3)"; with no name passed
		// in, it is just "(3)".
		getSupportActionBar().setTitle(playlistName + "(" + len + ")");
	}

	private void bindListeners() {
		listView.setOnItemClickListener(playlistAdapter);
		listView.setOnItemLongClickListener(playlistAdapter);
	}

	private void launchAddActivity() {
		Intent intent = new Intent(this, MusicAddActivity.class);
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored; only result code 10 together with an intent, as set by
		// MusicAddActivity, leads to adding paths.
		if (10 == resultCode && data != null) {
			PlaybackManager.addPaths(data
					.getStringArrayExtra("track_list_add"));
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed, which finishes the activity, so the caller receives
		// RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setIsOnOrientation(false);
		this.setIsOnTheme(false);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_playlist);

		initListView();
		String name = this.getIntent().getStringExtra("playlist_name");
		if (!TextUtils.isEmpty(name)) {
			playlistName = name;
		}

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Index the audio files by path off the UI thread, then set up the list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (FileItem file : FileManager.getInstance().getFiles(
						FileCategory.TYPE_AUDIO)) {
					trackCache.put(file.getPath(), new SelectableItem<FileItem>(file));
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A screen closed meanwhile sets up nothing, so onDestroy has nothing to release.
						if (isFinishing() || isChangingConfigurations()) {
							return;
						}
						// The adapter, service binding and receivers are all created in this one
						// step, so a non-null playlistHelper also means the receivers were
						// registered.
						playlistAdapter = new PlayListAdapter(getApplication(),
								MusicPlayListActivity.this);
						playlistAdapter.setItems(tracks);
						playlistAdapter
								.setSelectionListener(MusicPlayListActivity.this);
						playlistHelper = PlaybackManager.bind(
								MusicPlayListActivity.this,
								MusicPlayListActivity.this);
						listView.setAdapter(playlistAdapter);
						bindListeners();
						registerReceivers();
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.actionmode_playlist_group_item,
				menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.playlist, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Receivers are unregistered only when playlistHelper is set, matching the step that
		// registers them together with the binding.
		if (playlistHelper != null) {
			PlaybackManager.unbind(playlistHelper);

			unregisterReceiver(playbackReceiver);
			unregisterReceiver(metaReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		playlistAdapter.setSelectionMode(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.playlist_app_add_tracks:
			launchAddActivity();
			break;
		case R.id.playlist_app_invert_selectin:
			playlistAdapter.invertSelection();
			playlistAdapter.notifyDataSetChanged();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Once the service is bound its queue can be read, so the list is rebuilt from it here.
		playlistAdapter.setItems(buildTrackList());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Losing the service leaves no queue to show, so the screen closes.
		this.finish();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// With nothing selected every action except select-all only shows a hint; the action mode
		// stays open.
		if (playlistAdapter.getSelectedItems().size() <= 0
				&& item.getItemId() != R.id.menu_select_all_option) {
			SelectionHints.showSelectionHint(this);
			return true;
		}

		switch (item.getItemId()) {
		case R.id.action_mode_remove_from_playlist: {
			Iterator<SelectableItem<FileItem>> it = playlistAdapter.getItems()
					.iterator();
			ArrayList<String> paths = new ArrayList<String>();
			while (it.hasNext()) {
				SelectableItem<FileItem> track = it.next();
				if (track.selected) {
					paths.add(track.item.getPath());
				}
			}
			// Only the selected rows' paths are passed on; the adapter's rows change when the
			// queue broadcast triggers a rebuild.
			PlaybackManager.removePaths(MusicPlayListActivity.this, paths);
			playlistAdapter.notifyDataSetChanged();
			// refreshTitle rebuilds tracks from the service queue and sets the title from its new
			// size.
			refreshTitle();
			finishActionMode();
		}
			break;
		case R.id.menu_select_all_option:
			// 0 selects every row and 1 clears all; any other result keeps the current selection.
			int option = SelectAllToggle.toggle(item);
			switch (option) {
			case 0:
				playlistAdapter.setAllSelected(true);
				break;
			case 1:
				playlistAdapter.setAllSelected(false);
				break;
			}
			playlistAdapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	private void refreshTitle() {
		tracks = buildTrackList();
		// An empty queue shows a count of 0 and cancels the playback service's notification.
		if (tracks == null || tracks.isEmpty()) {
			updateTitle(0);
			cancelNotification();
		} else {
			updateTitle(tracks.size());
		}
	}

	private void cancelNotification() {
		notificationManager.cancel(MediaPlaybackService.NOTIFICATION_TAG, MediaPlaybackService.NOTIFICATION_ID);
	}

	private void registerReceivers() {
		IntentFilter f = new IntentFilter();
		f.addAction(MediaPlaybackService.META_CHANGED);
		f.addAction(MediaPlaybackService.QUEUE_CHANGED);

		// Both receivers get their own copy of the same filter, so each is called for both
		// META_CHANGED and QUEUE_CHANGED.
		this.registerReceiver(playbackReceiver, new IntentFilter(f));
		this.registerReceiver(metaReceiver, new IntentFilter(f));
	}

	private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			String action = i.getAction();
			// A metadata change rebuilds the list; a queue change only closes the screen once
			// PlaybackManager has no service left.
			if (MediaPlaybackService.META_CHANGED.equals(action)) {
				playlistAdapter.setItems(buildTrackList());
				ensureEmptyView();
			} else if (MediaPlaybackService.QUEUE_CHANGED.equals(action)) {
				if (PlaybackManager.service == null) {
					finish();
				}
			}
		}
	};

	private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			// Rebuilds on either action, so META_CHANGED leads to two rebuilds, one from each
			// receiver.
			playlistAdapter.setItems(buildTrackList());
			ensureEmptyView();
		}
	};

	// Builds the list from the service's queue, reusing cached items where the path is known.
	private ArrayList<SelectableItem<FileItem>> buildTrackList() {
		synchronized (this) {

			ArrayList<SelectableItem<FileItem>> items = new ArrayList<SelectableItem<FileItem>>();
			// With no service the result is an empty list and the title shows 0.
			if (PlaybackManager.service != null) {
				for (String path : PlaybackManager.service.getPaths()) {
					SelectableItem<FileItem> item = trackCache.get(path);
					if (item != null) {
						// A fresh wrapper is made each time, so selection flags set in the list
						// are never stored in the cache entries.
						items.add(new SelectableItem<FileItem>(item.item));
					} else {
						// Paths absent from the audio index still get a row, backed by a new
						// MusicTrack holding just the path.
						MusicTrack track = new MusicTrack(this
								.getApplicationContext());
						track.setPath(path);
						items.add(new SelectableItem<FileItem>(track));
					}
				}
			}

			if (items.isEmpty()) {
				updateTitle(0);
			} else {
				updateTitle(items.size());
			}

			return items;
		}
	}

	private void ensureEmptyView() {
		View v = listView.getEmptyView();
		// The empty view is created only once; after that the list view keeps showing it whenever
		// the adapter is empty, and tapping it opens MusicAddActivity.
		if (v == null) {
			v = EmptyViewHelper.create(this, listView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchAddActivity();
				}
			});
			listView.setEmptyView(v);
		}
	}

	@Override
	public void startActionMode() {
		// Stores the handle so finishActionMode can close this mode later.
		actionMode = startSupportActionMode(this);
	}

	@Override
	public void finishActionMode() {
		// The null check and reset keep a second call from finishing a mode that has already
		// ended.
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	@Override
	public void onSelectionChanged() {
		if (playlistAdapter.getSelectedItems().size() == 0) {
		}
	}

}
