/*
 * Shows ad-blocking statistics as an expandable list: a summary group, a sync group when signed in
 * to the cloud client, a toggle group, and a header group that lists the top blocked domains. The
 * group objects are built once at creation. After that they are changed in place and redrawn
 * through notifyDataSetChanged as data arrives. A cursor loader feeds domain rows from the
 * ad-block provider into the header group, and sign-in, sign-out and sync callbacks from the cloud
 * client refresh the list. Enabling goes through a confirm dialog, and its effect on the hints is
 * applied on a later resume.
 */
package com.bravavo.mercury.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.analytics.UsageTracker;
import com.bravavo.mercury.model.adapter.AdBlockListAdapter;
import com.bravavo.mercury.model.adblock.AdBlockCountItem;
import com.bravavo.mercury.model.adblock.AdBlockDomainItem;
import com.bravavo.mercury.model.adblock.AdBlockEntry;
import com.bravavo.mercury.model.adblock.AdBlockGroup;
import com.bravavo.mercury.model.adblock.AdBlockHeaderItem;
import com.bravavo.mercury.model.adblock.AdBlockSummaryItem;
import com.bravavo.mercury.model.adblock.AdBlockToggleItem;
import com.bravavo.mercury.model.adblock.AdItem;
import com.bravavo.mercury.providers.AdBlockProvider;
import com.bravavo.mercury.settings.AdBlockSettings;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.DateUtils;
import com.bravavo.mercury.utils.IntentUtils;
import com.bravavo.mercury.utils.MiscUtils;
import com.sync.AccountListener;
import com.sync.CloudSyncClient;
import com.sync.SyncListener;

import java.util.ArrayList;

public class AdBlockActivity extends BaseActivity2 implements
		LoaderManager.LoaderCallbacks<Cursor>, AccountListener, SyncListener {
	private boolean adBlockEnabled = true;
	private AdBlockListAdapter adapter;
	private ArrayList<AdBlockEntry> groups;
	private AdBlockSummaryItem summaryItem;
	private AdBlockToggleItem toggleItem;
	private AdBlockHeaderItem headerItem;
	private AdBlockCountItem countItem;
	private AdBlockSettings settings;

	/**
	 * Time of the confirmed enable, in milliseconds since the epoch; it is only read while
	 * pendingEnable is true.
	 */
	private long enableTime = 0;
	/**
	 * Set when the user confirms enabling and cleared by onResume once 3 seconds have passed, so
	 * the hints are hidden and the enable is tracked at most once per confirmation.
	 */
	private boolean pendingEnable = false;

	public boolean isAdBlockEnabled() {
		return adBlockEnabled;
	}

	public void setAdBlockEnabled(boolean adBlockEnabled) {
		this.adBlockEnabled = adBlockEnabled;
	}

	// Reads at most 10 blocked domains from the cursor.
	private ArrayList<AdBlockGroup> parseDomains(Cursor cursor) {
		ArrayList<AdBlockGroup> domains = new ArrayList<AdBlockGroup>();
		// A null cursor yields an empty list rather than null.
		if (cursor == null) {
			return domains;
		}
		int count = 0;
		if (cursor.moveToFirst()) {
			// Column indexes are looked up once. Rows arrive sorted by count descending (see
			// onCreateLoader), so the first rows read are the most-blocked domains.
			int domainColumn = cursor.getColumnIndex("adblock_domain");
			int countColumn = cursor.getColumnIndex("adblock_count");
			do {
				String domain = cursor.getString(domainColumn);
				long blockedCount = cursor.getLong(countColumn);
				domains.add(new AdBlockDomainItem(domain, blockedCount));
				count += 1;
				// Checked after adding, so exactly ten rows are taken when the cursor has ten or
				// more; with 3 rows, all 3 are kept.
				if (count >= 10) {
					break;
				}
			} while (cursor.moveToNext());
		}
		return domains;
	}

	/**
	 * Both buttons share one listener, and callers tell them apart by checking which against
	 * BUTTON_POSITIVE.
	 */
	private void showEnableDialog(DialogInterface.OnClickListener onClickListener) {
		View view = getLayoutInflater().inflate(R.layout.dialog_enable_adblock, null);
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton(R.string.allow, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.show();
	}

	private void showClearDialog(DialogInterface.OnClickListener onClickListener) {
		View view = getLayoutInflater().inflate(R.layout.dialog_clear_adblock, null);
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton(R.string.clear, onClickListener)
				.setNegativeButton(android.R.string.no, onClickListener)
				.show();
	}

	private void initViews() {
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		list.setGroupIndicator(null);
		adapter = new AdBlockListAdapter(this);
		// loadGroups must run before setGroups and the expand calls, because it creates the groups
		// list and the items looked up by indexOf.
		loadGroups();
		adapter.setGroups(groups);

		list.setAdapter(adapter);
		// The sync group exists only when signed in; otherwise indexOf returns -1 and expansion is
		// skipped. The toggle and header groups are always present.
		if (groups.indexOf(countItem) != -1) {
			list.expandGroup(groups.indexOf(countItem));
		}
		list.expandGroup(groups.indexOf(toggleItem));
		list.expandGroup(groups.indexOf(headerItem));
		list.setOnChildClickListener(adapter);
		// Registered here and removed in onDestroy.
		CloudSyncClient.getInstance().addSyncListener(this);
		CloudSyncClient.getInstance().addAccountListener(this);
	}

	private void loadGroups() {
		settings = AppSettings2.getAdBlockSettings();
		boolean currentStatus = settings.isEnabled();
		groups = new ArrayList<AdBlockEntry>();
		summaryItem = new AdBlockSummaryItem();
		long startTime = settings.getStartTime();
		summaryItem.setStartTime(startTime);
		summaryItem.setStartDate(DateUtils.formatDate(startTime));
		summaryItem.setDaysSince(DateUtils.daysSince(startTime));
		groups.add(summaryItem);
		// Whether the sync group is added is decided only here, so signing in or out later does
		// not add or remove it.
		if (CloudSyncClient.getInstance().isLoggedIn()) {
			countItem = new AdBlockCountItem();
			countItem.setSyncTime(MiscUtils.formatTime(AppSettings2.getAdBlockSettings().getLastSyncTime()));
			groups.add(countItem);
		}
		toggleItem = new AdBlockToggleItem();
		toggleItem.setAds(getAdsFromIntent());
		// Hints show only while ad blocking is off.
		toggleItem.setHintVisible(!currentStatus);
		groups.add(toggleItem);
		headerItem = new AdBlockHeaderItem();
		headerItem.setHintVisible(!currentStatus);
		groups.add(headerItem);
	}

	private ArrayList<AdBlockGroup> getAdsFromIntent() {
		// A missing extra gives an empty list.
		String[] ads = getIntent().getStringArrayExtra("extra:ads");
		ArrayList<AdBlockGroup> adsList = new ArrayList<AdBlockGroup>();
		if (ads != null) {
			for (String domain : ads) {
				adsList.add(new AdItem(domain));
			}
		}
		return adsList;
	}

	private void clearAdBlockData() {
		UsageTracker.trackAdBlockCleared();
		// Clears stored settings, then deletes every provider row (null selection), before
		// returning result code 22 to the caller and closing.
		settings.clear();
		getContentResolver().delete(AdBlockProvider.CONTENT_URI, null, null);
		setResult(22);
		finish();
	}

	private void shareAdBlockStats() {
		UsageTracker.trackAdBlockShared();
		// Formats the blocked count and start date into the share text and appends a fixed URL.
		String info = getString(R.string.adblock_share, summaryItem.getBlockedCount(), summaryItem.getStartDate()) + " " +
				"https://play.google.com/store/apps/details?id=com.bravavo.mercury";
		IntentUtils.startActivitySafely(this, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, info));
	}

	private void refreshSyncTime() {
		// A screen opened while signed out has no sync group.
		if (countItem != null) {
			countItem.setSyncTime(MiscUtils.formatTime(AppSettings2.getAdBlockSettings().getLastSyncTime()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adblock);
		initViews();
		// Loader id 1 is the only loader here; its callbacks fill the header group's domain list.
		getSupportLoaderManager().initLoader(1, null, this);
	}

	@Override
	protected void onDestroy() {
		CloudSyncClient.getInstance().removeSyncListener(this);
		CloudSyncClient.getInstance().removeAccountListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_adblock_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.clear_data:
				showClearDialog(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							clearAdBlockData();
						}
					}
				});
				return true;
			case R.id.share:
				shareAdBlockStats();
				return true;
		}
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		long time = MiscUtils.getStatsStartTime();
		// Only rows updated after the stats start time are loaded. They are ordered by count
		// descending with the domain name breaking ties, and parseDomains relies on this order to
		// pick the top ten.
		return new CursorLoader(this, AdBlockProvider.CONTENT_URI, null,
				"adblock_last_updated>?", new String[]{String.valueOf(time)},
				"adblock_count DESC,adblock_domain");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		updateCursor(loader, data);
	}

	public void updateCursor(Loader<Cursor> loader, Cursor data) {
		headerItem.setDomains(parseDomains(data));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The old cursor can no longer be read, so the header's domains are dropped.
		headerItem.setDomains(null);
		adapter.notifyDataSetChanged();
	}

	// Hides the enable hints when the user returns at least 3 seconds after confirming.
	@Override
	protected void onResume() {
		super.onResume();
		// Example: confirm at time T and return at T+2500 ms, and nothing changes while the flag
		// stays set; a resume at T+3000 ms or later hides both hints, tracks the enable once and
		// clears the flag.
		if (pendingEnable && (System.currentTimeMillis() - enableTime >= 3 * 1000)) {
			pendingEnable = false;
			UsageTracker.trackAdBlockEnabled();
			toggleItem.setHintVisible(false);
			headerItem.setHintVisible(false);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onSignIn() {
		// Cloud callbacks are posted to the UI thread because the adapter must be notified there;
		// only the existing groups are redrawn.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onSignOut() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onSyncCompleted() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The sync time text is updated before the redraw so the new value shows.
				refreshSyncTime();
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void enableWithConfirm() {
		showEnableDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Only the positive button acts, and the timestamp feeds the 3-second check in
					// onResume.
					pendingEnable = true;
					enableTime = System.currentTimeMillis();
					settings.setEnabled(true);
					AppUtils.notifySettingsChanged(AdBlockActivity.this);
				}
			}
		});
	}
}
