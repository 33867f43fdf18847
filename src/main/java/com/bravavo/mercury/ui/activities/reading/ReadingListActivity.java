/*
 * Hosts the reading list as a view pager of list fragments under a sliding tab strip. It is backed
 * by two cursor lists, inbox and pocket, which fragments fetch through getListFor. onCreate builds
 * the lists, the Volley queue and the pager, then starts sync and registers with ServiceHelper for
 * state and item events; onDestroy unregisters. onReadingChanged leads to refreshFragments, which
 * clears and reloads every refreshable fragment. syncReadingList either creates a cloud account
 * through a Volley request or syncs bookmarks, depending on the stored access token and the login
 * state.
 */
package com.bravavo.mercury.ui.activities.reading;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;
import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.model.adapters.ReadingPagerAdapter;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.reading.BookmarkSyncHelper;
import com.bravavo.mercury.utils.reading.CursorUtils;
import com.bravavo.mercury.utils.reading.ReadingItemListener;
import com.bravavo.mercury.utils.reading.ReadingStateListener;
import com.bravavo.mercury.utils.reading.ReadingSync;
import com.bravavo.mercury.utils.reading.ServiceHelper;
import com.bravavo.mercury.utils.sync.AccessTokenStore;
import com.bravavo.mercury.utils.sync.CloudApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingListActivity extends BaseActivity2 implements ActionBar.TabListener, 
	ReadingListCallback, ReadingStateListener, ReadingItemListener {
	
    private ReadingPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Both lists are built in onCreate before the pager and sync start. getListFor returns
     * pocketList only for the POCKET tab and inboxList for every other tab.
     */
    private CursorUtils inboxList;
    private CursorUtils pocketList;
    
    /**
     * Created once in onCreate; syncReadingList adds its account request here, so it relies on
     * onCreate having run.
     */
    private RequestQueue requestQueue;
    /**
     * Created lazily on the first showProgress and reused afterwards, so each later call only
     * swaps the message on the same dialog.
     */
    private ProgressDialog progressDialog;
    private PagerSlidingTabStrip tabStrip;
    
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void setMenuEnabled(boolean enabled) {
        // No Menu Items Needs to be set to !Enabled!
    }
    

    private void initRequestQueue() {
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Reads inboxList, so it has to run after the lists are built. It pushes the inbox items
     * through the bookmark sync and then starts ReadingSync.
     */
    private void initSync() {
        BookmarkSyncHelper.sync(this, inboxList.getItems());
        ReadingSync.start(this);
    }
    
    private void setupViewPager() {
        pagerAdapter = new ReadingPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is bound before the tab strip is attached, because setViewPager builds its
        // tabs from the pager's adapter.
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        tabStrip.setViewPager(viewPager);
        // The page listener is set on the strip instead of the pager, so the strip can keep its
        // indicator in step and pass page events on.
        tabStrip.setOnPageChangeListener(pageChangeListener);
        addWindowContentShadow(tabStrip, (FrameLayout) findViewById(R.id.tab_shadow_placeholder));
    }
    
    /**
     * As a field initialiser this is created with the activity, before onCreate, so it already
     * exists when setupViewPager attaches it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    	// Position of the page that is showing, which becomes the page being left on the next
    	// selection; it starts at 0, the first page shown.
    	private int currentPosition = 0;
    	
        @Override
        public void onPageSelected(int position) {
            // Reloads the fragment of the page being left, not the new one. For example, moving
            // from page 0 to page 1 reloads page 0 and then records 1.
            Fragment fragment = pagerAdapter.getFragment(currentPosition);
            if (fragment != null) {
                ((ReadingListFragment) fragment).reloadData();
            }
            currentPosition = position;
            // Landing on the inbox page turns sync off in the app settings.
            if (position == ReadingTab.INBOX.getPosition()) {
                AppSettings2.getInstance().setSyncEnabled(false);
                setMenuEnabled(false);
            }
        }

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Do nothing here
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Do nothing here
		}
    };
    
    private void setupLayout() {
    }
    
    private void refreshFragments() {
        // Synchronized on the activity, so refreshes started from different threads run one after
        // another instead of interleaving.
        synchronized (this) {
            if (pagerAdapter != null) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = pagerAdapter.getFragment(i);
                    // Pages the adapter has not created yet return null and are skipped. The
                    // others are cleared and reloaded only if they implement RefreshableFragment.
                    if (fragment != null && fragment instanceof RefreshableFragment) {
                        ((RefreshableFragment)fragment).clearData();
                        ((RefreshableFragment)fragment).reloadData();
                    }
                }
            }
        }
    }
    
	@Override
	public CursorUtils getListFor(ReadingTab tab) {
		if (tab == ReadingTab.POCKET) {
			return pocketList;
		}
		return inboxList;
	}
    
	/**
	 * Without a stored access token, it requests account creation behind a progress dialog. With a
	 * token, it syncs if logged in, otherwise it opens the sync settings.
	 */
	public void syncReadingList() {
        CloudApi.ensureInitialized();
        // An empty or null token counts as no account and takes the account-creation path.
        if (TextUtils.isEmpty(CloudApi.getAccessToken())) {
            showProgress(getString(R.string.sync_account_creating));
            JsonObjectRequest jsonRequest = CloudApi.createJsonRequest(CloudApi.getLoginUrl(),
                    CloudApi.getLoginPayload(),

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The response carries the access token, so it is not written to the log
                            AppUtils.log("====== Response Data =======");
                            // The dialog is dismissed before the token is parsed, so it also
                            // closes when parsing fails.
                            progressDialog.dismiss();
                            // Without an accessToken in the response no account is saved and the
                            // settings screen stays closed.
                            try {
                                String token = response.getString("accessToken");
                                // Saving  Account Details
                                CloudApi.setAccountId(CloudApi.getUsername() + "@" + CloudApi.getDomain());
                                AccessTokenStore.saveAccessToken(token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }

                            // Opened only after the token is saved, with the sync section
                            // selected.
                            Settings.launch(ReadingListActivity.this, R.id.settings_sync);
                            refreshFragments();
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every error refreshes the fragments and closes the dialog, including
                            // errors that carry no network response.
                            refreshFragments();
                            progressDialog.dismiss();
                            AppUtils.log("====== Response Data =======" + error.getMessage());
                            NetworkResponse response = error.networkResponse;
                            // Volley leaves networkResponse null for failures such as a lost
                            // connection, and then only the message above is logged.
                            if (response == null) {
                                return;
                            }

                            try {

                                // The error body is decoded and parsed as JSON; optString gives an
                                // empty string when the errorMessage key is absent.
                                String errorData = new String(response.data);
                                JSONObject data = new JSONObject(errorData);
                                String message = data.optString("errorMessage");
                                AppUtils.logError(message);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppUtils.log("====== Response Data =======" + new String(error.networkResponse.data));
                        }
                    }

            );

            // The request runs asynchronously, and Volley delivers the listeners above on the main
            // thread when it completes.
            requestQueue.add(jsonRequest);
        } else {
            // With a token, a logged-in user gets an immediate inbox sync. Otherwise the sync
            // settings open and the fragments refresh.
            if (CloudApi.isLoggedIn()) {
                AppUtils.showToast(R.string.toast_syncing);
                BookmarkSyncHelper.sync(this, inboxList.getItems());
            } else {
                Settings.launch(this, R.id.settings_sync);
                refreshFragments();
            }
        }
	}

	@Override
	public void onSyncStateChanged(boolean syncState) {
        if (viewPager == null) {
            return;
        }
        // The menu state changes only when sync turns on while the inbox page is not showing.
        if (syncState && viewPager.getCurrentItem() != ReadingTab.INBOX.getPosition()) {
            setMenuEnabled(syncState);
        }
	}

	@Override
	public void onReadingChanged() {
        refreshFragments();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_list);
        setActionBarTitle(R.string.app_name);
        // Order matters here. The lists must exist before initSync reads inboxList, and the queue
        // and pager must exist before ServiceHelper can deliver events that reach
        // refreshFragments.
        inboxList = CursorUtils.forInbox();
        pocketList = CursorUtils.forPocket();
        initRequestQueue();
        setupViewPager();
        setupLayout();
        initSync();
		
        ServiceHelper.getInstance(this).addStateListener(this);
        ServiceHelper.getInstance(this).addItemListener(this);
	}

	@Override
	protected void onDestroy() {
        // Unregisters from ServiceHelper before teardown, so later state or item events no longer
        // reach this screen.
        ServiceHelper.getInstance(this).removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reading_list, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.action_reading_list_settings:
	        	SettingsActivity.open(this);
	        	break;
	        	
	        case R.id.action_reading_info_summary:
	        	startActivity(new Intent(this, InfoSummaryActivity.class));
	        	break;
        }
        return super.onOptionsItemSelected(item);
	}


	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // Keeps the pager on the same index as the chosen action bar tab.
        viewPager.setCurrentItem(tab.getPosition());	
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}
}
