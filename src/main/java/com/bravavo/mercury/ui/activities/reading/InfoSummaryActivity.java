/*
 * Shows reading counts and a tabbed set of summary fragments on a profile screen. onCreate binds
 * the views and starts loadStats, which reads ReadingStats on a worker thread. Back on the UI
 * thread it fills the three count labels, wires the profile click, creates the fragments and sets
 * the tab titles. Tab clicks then swap the matching fragment into the fragment container.
 * fragmentManager and summaryFragments stay null until that UI step has run, so showTab works only
 * after it.
 */
package com.bravavo.mercury.ui.activities.reading;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.ui.widget.layout.OnTabClickListener;
import com.bravavo.mercury.ui.widget.layout.SlidingPieTabLayout;
import com.bravavo.mercury.utils.AppUtils;

import java.util.ArrayList;

public class InfoSummaryActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Holds one entry per tab, and the array index is the tab position that showTab receives.
     */
    private static final int[] tabTitleIds = 
    	new int[] { R.string.tab_articles, R.string.tab_archived, R.string.tab_tags };
    private TextView unreadCountView;
    private TextView archivedCountView;
    private TextView pocketCountView;
    private TextView profileView;
    
    private SlidingPieTabLayout tabLayout;
    private FragmentManager fragmentManager;
    private SummaryFragment[] summaryFragments;
    
    /**
     * Set by the loader thread and read through getStats; it is null until ReadingStats.load
     * returns.
     */
    private ReadingStats stats;

    /**
     * Replace, rather than add, keeps only one summary fragment in the container at a time.
     */
    private void showTab(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, summaryFragments[position]);
        transaction.commit();
    }
    
    private void findViews() {
        unreadCountView = (TextView) findViewById(R.id.unread_count);
        archivedCountView = (TextView) findViewById(R.id.archived_count);
        pocketCountView = (TextView) findViewById(R.id.pocket_count);
        profileView = (TextView) findViewById(R.id.profile);
        tabLayout = (SlidingPieTabLayout) findViewById(R.id.tab_layout);
    }
    
    private void setupClickListeners() {
    	profileView.setOnClickListener(this);
	}
    
    private void loadStats() {
        new Thread(new Runnable() {
			@Override
			public void run() {
				stats = ReadingStats.load(getApplicationContext());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
				        // A screen destroyed meanwhile shows nothing; one in the background still
				        // gets its fragments, shown when it returns.
				        if (getSupportFragmentManager().isDestroyed()) {
				            return;
				        }
				        // Concatenation turns each count into a String before it is passed to
				        // setText.
				        unreadCountView.setText(stats.getUnreadCount() + "");
				        archivedCountView.setText(stats.getArchivedCount() + "");
				        pocketCountView.setText(stats.getPocketCount() + "");
				        setupClickListeners();
				        setupFragments();
				        tabLayout.setTitles(buildTabTitles());
				        tabLayout.setOnClickListener(new OnTabClickListener() {

							@Override
							public void onTabClick(int position) {
								showTab(position);
							}
						});
					}
				});
			}
		}).start();
    }
    
	private void setupFragments() {
		fragmentManager = getSupportFragmentManager();
		summaryFragments = new SummaryFragment[tabTitleIds.length];
		// Each fragment is created with its own tab index, from 0 to 2, in the same order as
		// tabTitleIds.
		if (tabTitleIds.length == 3) {
			summaryFragments[0] = SummaryFragment.newInstance(0);
			summaryFragments[1] = SummaryFragment.newInstance(1);
			summaryFragments[2] = SummaryFragment.newInstance(2);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragment_container, summaryFragments[0]);
		// commitAllowingStateLoss lets the first fragment be added even when this callback runs
		// after the activity has saved its state, for example while the screen is in the
		// background.
		transaction.commitAllowingStateLoss();
	}
	
	private ArrayList<String> buildTabTitles() {
		ArrayList<String> tabTitles = new ArrayList<String>(tabTitleIds.length);
		// Titles are resolved in array order, so title i labels the tab that shows
		// summaryFragments[i].
		for (int i = 0; i < tabTitleIds.length; i++) {
			tabTitles.add(getString(tabTitleIds[i]));
		}
		return tabTitles;
	}
	
	public ReadingStats getStats() {
		return stats;
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile:
			// The profile label opens the profile editor on top of this screen.
			startActivity(new Intent(this, EditProfileActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsOnOrientation(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_summary);
		findViews();
		loadStats();
		
		setActionBarTitle(R.string.profile);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_summary, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_reading_summary_csv:
			// The CSV item only shows a notification toast, raised from a new thread, and exports
			// nothing in this method.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AppUtils.showToast(InfoSummaryActivity.this,
							getString(R.string.action_reading_summary_csv_notification));
				}
			}).start();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
