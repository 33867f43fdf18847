/*
 * Takes text shared from another app, adds only the first URL found in it to the reading list
 * through the background task manager, and closes without showing any layout.
 */
package com.bravavo.mercury.ui.activities.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavo.mercury.utils.reading.UrlExtractor;
import com.bravavo.mercury.utils.readinglist.BackgroundTaskManager;

import java.util.ArrayList;

public class AddActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		
		@SuppressWarnings("unchecked")
		ArrayList<String> shareUrls = UrlExtractor.extract(sharedText);
		// Text with no URL adds nothing, but the activity still finishes below.
		if (shareUrls != null && !shareUrls.isEmpty()) {
			String url = shareUrls.get(0);
			BackgroundTaskManager.getInstance().addToReadingList(null, this, url);
			}
		if (!isFinishing()) {
			finish();
		}
	}

}
