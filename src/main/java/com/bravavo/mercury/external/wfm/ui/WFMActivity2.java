/*
 * Hosts a WFMFragment in the universal container and drives its web server from the activity
 * lifecycle. Each resume asks the fragment to start the server, and destruction asks it to stop.
 */
package com.bravavo.mercury.external.wfm.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.base.BaseActivity;
import com.bravavo.mercury.ui.activities.filemanager.FileSourceType;

public class WFMActivity2 extends BaseActivity {
	
	private WFMFragment mWfmFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_universal_container);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mWfmFragment = (WFMFragment) Fragment.instantiate(this, WFMFragment.class.getName());
		transaction.replace(R.id.container, mWfmFragment, FileSourceType.WI_FI_TRANSFER.getTag()).commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fragment starts the server only while its needResumeServer flag is set, so a resume
		// while the server is already running does not rebind.
		mWfmFragment.onServAvailable();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the server only if the fragment's webService is connected and running; otherwise
		// this does nothing.
		mWfmFragment.onServUnavailable();
		super.onDestroy();
	}
}
