package com.bravavo.mercury.ui.activities.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravavo.mercury.AppBootstrap;
import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;

/**
 * Base of the app's secondary screens: an AppCompat activity with an action bar whose Up arrow
 * closes the screen. It gives the screen the app's day or night look unless the screen sets its
 * own theme (setIsOnTheme(false) before onCreate). Once a change is flagged with setDisplayWarning,
 * leaving by back asks whether to save (onSaveChanges) or discard it.
 */
public class BaseActivity2 extends ActionBarActivity {

    private boolean isOnOrientation = true;
    private boolean isOnTheme = true;
    private boolean displayWarning;

    /**
     * Whether onCreate applies the screen orientation chosen in the main menu; set it before
     * super.onCreate.
     */
    public void setIsOnOrientation(boolean isOnOrientation) {
        this.isOnOrientation = isOnOrientation;
    }

    public void setIsOnTheme(boolean isOnTheme) {
        this.isOnTheme = isOnTheme;
    }

    public void setDisplayWarning(boolean displayWarning) {
        this.displayWarning = displayWarning;
    }

    /** Saves the flagged changes; the screen chose to keep them. */
    protected void onSaveChanges() {
    }

    @Override
    public void onBackPressed() {
        if (!displayWarning) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.edit_unsaved_changes)
                .setPositiveButton(R.string.edit_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSaveChanges();
                    }
                })
                .setNegativeButton(R.string.edit_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orientation = AppSettings2.getInstance().getScreenOrientation();
        if (isOnOrientation && orientation != null) {
            setRequestedOrientation("PORTRAIT".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : "LANDSCAPE".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        if (isOnTheme) {
            AppBootstrap.applyTheme(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows a shadow along the bottom edge of the anchor (a bar above the content), drawn in the
     * placeholder that lies over the content's top.
     */
    public void addWindowContentShadow(View anchor, FrameLayout placeholder) {
        View shadow = new View(this);
        shadow.setBackgroundResource(R.drawable.window_content_shadow);
        placeholder.addView(shadow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.window_content_shadow_height)));
    }
}
