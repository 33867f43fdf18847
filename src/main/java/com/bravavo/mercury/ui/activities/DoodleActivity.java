/*
 * Lets the user draw over a cached image and save the result as a PNG. onCreate picks a day or
 * night theme, reads the bitmap from the application's bitmap cache by the key passed in the
 * intent, and shows it in the paint view. Toolbar callbacks change the paint view's shape, size
 * and color or undo a stroke. Paint callbacks keep the undo button in step and track the first
 * edit. Done saves and closes, while back or up asks for confirmation first.
 */
package com.bravavo.mercury.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bravavo.image.cache.BitmapCache;
import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.analytics.UsageTracker;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.ui.widget.DoodlePopupLayer;
import com.bravavo.mercury.ui.widget.DoodleToolbar;
import com.bravavo.mercury.ui.widget.PaintImageView;
import com.bravavo.mercury.ui.widget.PaintListener;
import com.bravavo.mercury.ui.widget.ToolbarListener;
import com.bravavo.mercury.utils.ActivityUtils;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class DoodleActivity extends BaseActivity2 implements ToolbarListener, PaintListener {

	private DoodleToolbar toolbar;
	private PaintImageView paintView;

	private Bitmap sourceBitmap;
	private BitmapCache doodleStore;
	private String cacheKey;
	/**
	 * Set on the first paint change so the edit is tracked only once; also read when Done is
	 * pressed.
	 */
	private boolean edited = false;
	
	private void applyTheme() {
		setIsOnTheme(false);
		if (AppUtils.isDayMode()) {
			setTheme(R.style.DoodleTheme_Day);
		} else {
			setTheme(R.style.DoodleTheme_Night);
		}
	}

	private void initViews() {
		toolbar = (DoodleToolbar) findViewById(R.id.toolbar);
		toolbar.setLayer((DoodlePopupLayer)findViewById(R.id.layer));
		toolbar.setListener(this);
		paintView = (PaintImageView) findViewById(R.id.painter);
		// If the cache returns null, saveDoodle writes nothing and reports failure.
		sourceBitmap = doodleStore.getBitmap(cacheKey);
		paintView.setImageBitmap(sourceBitmap);
		// The paint view starts with the toolbar's current color, shape and size, so both agree
		// before any selection is made.
		paintView.setColor(toolbar.getColor());
		paintView.setShapeType(toolbar.getType());
		paintView.setStrokeWidth(toolbar.getSize());
		paintView.setListener(this);
	}

	private void confirmExit() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only Yes closes the screen, and nothing is saved on this path.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					finish();
				}
			}
		};
		new AlertDialog.Builder(this).setMessage(R.string.adultifilt_confirm
				).setPositiveButton(R.string.yes, onClickListener).setNegativeButton(R.string.no, onClickListener).show();
	}

	// Writes the image, with the drawing scaled onto it if anything was drawn, as a PNG file.
	private boolean saveDoodle() {
		boolean success = false;
		if (sourceBitmap != null) {
			Bitmap finalBitmap = sourceBitmap;
			// canUndo serves as the test for whether anything was drawn; with no strokes, the
			// source bitmap is written as it is.
			if (paintView.canUndo()) {
				try {
					int bitmapWidth = sourceBitmap.getWidth();
					int bitmapHeight = sourceBitmap.getHeight();
					int canvasWidth = paintView.getMeasuredWidth();
					int canvasHeight = paintView.getMeasuredHeight();
					// The long product is zero when any of the four sizes is zero, which would
					// make the scale factors below undefined.
					if ((long) bitmapWidth * bitmapHeight * canvasWidth * canvasHeight == 0) {
						return false;
					}
					finalBitmap = Bitmap.createBitmap(bitmapWidth,
							bitmapHeight, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(finalBitmap);
					// Maps view pixels to bitmap pixels. A 1000x800 bitmap shown in a 500x400 view
					// gives a scale of 2.0 by 2.0, so drawing the view fills the full-size bitmap.
					canvas.scale((float) bitmapWidth / canvasWidth,
							(float) bitmapHeight / canvasHeight);
					paintView.draw(canvas);
				} catch (OutOfMemoryError e) {
					return false;
				}
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(StorageUtils.getImageDir(), createFileName()));
				finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}

	private String createFileName() {
		Calendar calendar = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		// Fields are joined with no separators or padding, and Calendar.MONTH counts from zero.
		builder.append("doodle").append(calendar.get(Calendar.YEAR)).append(calendar.get(Calendar.MONTH))
				.append(calendar.get(Calendar.DATE)).append(calendar.get(Calendar.HOUR_OF_DAY))
				.append(calendar.get(Calendar.MINUTE)).append(calendar.get(Calendar.SECOND)).append(".png");
		return builder.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that it applies to the views built
		// afterwards.
		applyTheme();
		super.onCreate(savedInstanceState);
		ActivityUtils.setupWindow(this);
		setContentView(R.layout.activity_doodle);
		doodleStore = MercuryApplication.getImageManager().getBitmapCache();
		// doodleStore and cacheKey must be set before initViews, which reads the bitmap with them.
		cacheKey = getIntent().getStringExtra("extra:cache_key");
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_doodle, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.done:
			// The unedited-save event fires only when the image was neither resized before opening
			// nor drawn on; the saved event fires every time.
			if (!getIntent().getBooleanExtra("extra:has_resized", false) && !edited) {
				UsageTracker.trackDoodleSavedUnedited();
			}
			UsageTracker.trackDoodleSaved();
			// The activity closes whether or not the save succeeded, and the toast reports which.
			AppUtils.showToast(saveDoodle() ? R.string.imge_saved : R.string.ImageTools_error);
			finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onSupportNavigateUp() {
		confirmExit();
		return true;
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onUndo() {
		paintView.undo();
	}

	@Override
	public void onTypeSelected(int type) {
		paintView.setShapeType(type);
	}

	@Override
	public void onSizeSelected(int size) {
		paintView.setStrokeWidth(size);
	}

	@Override
	public void onColorSelected(int color) {
		paintView.setColor(color);
	}

	@Override
	public void onPaintChanged() {
		// Undo availability is refreshed on each paint change.
		toolbar.setUndoBtnEnable(paintView.canUndo());
		if (!edited) {
			edited = true;
			UsageTracker.trackDoodleEdited();
		}
	}

}
