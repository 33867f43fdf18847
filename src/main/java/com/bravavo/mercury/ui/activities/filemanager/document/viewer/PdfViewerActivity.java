/*
 * Opens the PDF named by the intent's "path" extra with MuPDF and shows it page by page. onCreate
 * first reuses any core left from the previous instance, and only then opens the path. A core that
 * needs a password waits behind askPassword, while a missing or page-less core leads to an error
 * dialog that closes the activity. onPause saves the shown page index under pageKeyPrefix plus a
 * hash of the file name, and showDocument reads it back.
 */
package com.bravavo.mercury.ui.activities.filemanager.document.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFReaderView;
import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.CacheKeyUtils;

import java.util.ArrayList;
import java.util.List;

public class PdfViewerActivity extends BaseActivity2 {

	private MuPDFCore core;

	private String fileName, filePath;

	private MuPDFReaderView readerView;

	private final String pageKeyPrefix = "pdf_page_";

	private final int cacheSize = 3;

	private MuPDFCore openDocument(String filePath) {
		try {
			int lastSep = filePath.lastIndexOf('/');
			// Keeps the text after the last '/', or the whole path when there is none, so
			// "/sdcard/a/b.pdf" gives "b.pdf". Both fields are set before MuPDFCore is built, so
			// they hold the path even when that throws and null is returned.
			fileName = new String(lastSep == -1 ? filePath : filePath.substring(lastSep + 1));
			this.filePath = filePath;
			return (new MuPDFCore(this, filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showDocument(final Bundle savedInstanceState) {
		readerView = new MuPDFReaderView(this);
		readerView.setAdapter(new MuPDFPageAdapter(this, core));
		// Resumes at the page stored for this file name by onPause; the key uses only the name, so
		// files with the same name share one position.
		readerView.setDisplayedViewIndex(AppSettings2.getInstance().getInt(pageKeyPrefix + CacheKeyUtils.hash(fileName)));
		setContentView(readerView);
	}

	public void askPassword(final Bundle savedInstanceState) {
		final EditText passwordView = new EditText(this);
		passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.setTransformationMethod(new PasswordTransformationMethod());

		new AlertDialog.Builder(this).setTitle(R.string.enter_password)
				.setView(passwordView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A wrong password reopens the same dialog, only a match shows the
						// document, and cancel finishes the activity.
						if (core.authenticatePassword(passwordView.getText().toString())) {
							showDocument(savedInstanceState);
						} else {
							askPassword(savedInstanceState);
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (core == null) {
			// Takes whatever getLastNonConfigurationInstance returns before opening the file
			// again; the file name then comes from the saved state.
			core = (MuPDFCore) getLastNonConfigurationInstance();

			if (savedInstanceState != null && savedInstanceState.containsKey("pdf_filename")) {
				fileName = savedInstanceState.getString("pdf_filename");
			}
		}

		if (core == null) {
			String path = getIntent().getStringExtra("path");

			if (!TextUtils.isEmpty(path)) {
				core = openDocument(path);
			}
		}

		setActionBarTitle(fileName);

		if (core != null && core.needsPassword()) {
			// the document is shown once the password dialog succeeds
			askPassword(savedInstanceState);
			return;
		}
		// A document with no pages is treated like one that failed to open, so it falls through to
		// the error dialog below.
		if (core != null && core.countPages() == 0) {
			core = null;
		}
		if (core == null) {
			AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.cannot_open_document)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create();
			alert.show();
			return;
		}

		showDocument(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.document_viewer_menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		if (core != null) {
			core.onDestroy();
			core = null;
		}
		super.onDestroy();
	}

	@Override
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

	@Override
	protected void onPause() {
		super.onPause();
		// readerView stays null until showDocument runs, for example while the password dialog is
		// open, so no position is written for a document that was never shown.
		if (fileName != null && readerView != null) {
			AppSettings2.getInstance().putInt(pageKeyPrefix + CacheKeyUtils.hash(fileName), readerView.getDisplayedViewIndex());
		}
	}
}
