/*
 * Shows the open tabs from the PrivateDataCleaner instance in a two-way list that runs vertically
 * in portrait and horizontally in landscape. Tabs close by swipe or through the adapter's close
 * callback. Each closed tab is pushed onto a stack so the undo button can restore the most recent
 * one. Tapping a tab selects it and leaves, and Done applies pending tab changes and leaves. When
 * the activity is destroyed, web views of tabs still on the undo stack are destroyed.
 */
package com.bravavo.mercury.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.OnTabCloseListener;
import com.bravavo.mercury.model.adapter.TabsAdapter;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.ui.widget.listview.DismissCallbacks;
import com.bravavo.mercury.ui.widget.listview.Orientation;
import com.bravavo.mercury.ui.widget.listview.TwoWaySwipeDismissListView;
import com.bravavo.mercury.ui.widget.listview.TwoWayView;
import com.bravavo.mercury.ui.widget.webview.ContentView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.DensityUtils;

import java.util.LinkedList;

public class FlipTabsActivity extends BaseActivity2 implements OnTabCloseListener,
		DismissCallbacks {

	private TwoWaySwipeDismissListView tabList;
	private TabsAdapter tabAdapter;
	/**
	 * Used as a stack: closeTab pushes with addFirst and restoreClosedTab pops with removeFirst,
	 * so undo restores the latest close first. Created on the first close.
	 */
	private LinkedList<ClosedTab> closedTabs;
	private ImageView undoButton;

	private void initViews() {
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivateDataCleaner.getInstance().applyTabChanges();
				finish();
			}
		});
		undoButton = (ImageView) findViewById(R.id.undo);
		// Disabled until a tab is closed, and disabled again once the undo stack empties.
		undoButton.setEnabled(false);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreClosedTab();
			}
		});
		tabList = (TwoWaySwipeDismissListView) findViewById(R.id.list);
	}

	private void restoreClosedTab() {
		if (closedTabs != null && closedTabs.size() != 0) {
			ClosedTab tabToRestore = closedTabs.removeFirst();
			// Each entry carries the tab's old position and the index that was selected when it
			// closed.
			PrivateDataCleaner.getInstance().restoreTab(tabToRestore.contentView, tabToRestore.position, tabToRestore.selectedIndex, true);
			tabAdapter.notifyDataSetChanged();
			// The selection is posted so it runs after the list has laid out the changed data.
			tabList.post(new Runnable() {
				@Override
				public void run() {
					tabList.setSelection(PrivateDataCleaner.getInstance().getCurrentIndex());
				}
			});
			if (closedTabs.size() == 0) {
				undoButton.setEnabled(false);
			}
		}
	}

	// Remembers the closed tab for undo; closing the only tab leaves the switcher.
	private void closeTab(int pos) {
		ContentView tab = PrivateDataCleaner.getInstance().getTab(pos);
		if (tab != null) {
			if (closedTabs == null) {
				closedTabs = new LinkedList<ClosedTab>();
			}
			ClosedTab closedTab = new ClosedTab(this);
			closedTab.contentView = tab;
			closedTab.position = pos;
			closedTab.selectedIndex = PrivateDataCleaner.getInstance().getCurrentIndex();
			closedTabs.addFirst(closedTab);
			// Closing the only tab ends the switcher, but its entry stays on the stack, so
			// onDestroy destroys its web view.
			boolean lastTab = PrivateDataCleaner.getInstance().getTabCount() == 1;
			if (lastTab) {
				PrivateDataCleaner.getInstance().closeLastTab(pos);
				tabAdapter.notifyDataSetChanged();
				finish();
			} else {
				PrivateDataCleaner.getInstance().closeTab(pos, false);
				tabAdapter.notifyDataSetChanged();
				if (!undoButton.isEnabled()) {
					undoButton.setEnabled(true);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_fliptabs);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (closedTabs != null && closedTabs.size() > 0) {
			for (ClosedTab tab : closedTabs) {
				if (tab != null && tab.contentView != null) {
					// Only tabs left on the undo stack are destroyed, since restored tabs were
					// removed from it.
					tab.contentView.getWebView().destroy();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume from the current tab list.
		tabAdapter = new TabsAdapter(this);

		tabAdapter.setTabs(PrivateDataCleaner.getInstance().getTabs());
		tabAdapter.setOnTabCloseListener(this);


		tabList.setAdapter(tabAdapter);
		tabList.setDismissCallbacks(this);
		// The initial orientation follows the screen, and onConfigurationChanged keeps it in step
		// afterwards.
		if (DensityUtils.isPortrait(this)) {
			tabList.setOrientation(Orientation.VERTICAL);
		} else {
			tabList.setOrientation(Orientation.HORIZONTAL);
		}
		tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				PrivateDataCleaner.getInstance().selectTab(position);
				finish();
			}
		});
		tabList.post(new Runnable() {
			@Override
			public void run() {
				// The posted selection runs after layout; any exception is printed and ignored.
				try {
					if (tabList != null) {
						tabList.setSelection(PrivateDataCleaner.getInstance().getCurrentIndex());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than portrait or landscape leave the list as it is.
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				tabList.setOrientation(Orientation.VERTICAL);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				tabList.setOrientation(Orientation.HORIZONTAL);
				break;
		}
	}

	@Override
	public boolean canDismiss(int position) {
		// Every tab can be swiped away, including the last one, which closes the switcher.
		return true;
	}

	@Override
	public void onDismiss(TwoWayView listView, int[] reverseSortedPositions) {
		// Positions come highest first, so closing one does not shift those still to close: for
		// [3, 1], tab 3 closes first and tab 1 keeps its index.
		for (int pos : reverseSortedPositions) {
			closeTab(pos);
		}
	}

	@Override
	public void onTabClose(int position) {
		closeTab(position);
	}

}
