/*
 * Shows a fallback screen for a file, titled with the file name taken from the intent's "path"
 * extra. Tapping the image_viewer view passes that path to AppUtils.shareFile. The share menu item
 * passes the same path to AppUtils.shareFiles as a one-item list.
 */
package com.bravavo.mercury.ui.activities.filemanager.document.viewer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class UnknownViewerActivity extends BaseActivity2 {

	private String filePath;

	private void initViews() {
		getSupportActionBar().setTitle(FileUtils.getFileName(filePath));
		findViewById(R.id.image_viewer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.shareFile(UnknownViewerActivity.this, filePath);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first so that findViewById in initViews can find image_viewer.
		setContentView(R.layout.activity_viewer_unknow);
		// The path must be read before initViews, which uses it for the title and the click
		// handler.
		filePath = getIntent().getStringExtra("path");
		initViews();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.document_viewer_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_share:
				List<String> filePaths = new ArrayList<String>();
				filePaths.add(filePath);
				AppUtils.shareFiles(this, getString(R.string.app_name), "", getString(R.string.share_to), getString(R.string.send_fail_msg),
						filePaths);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
