package com.bravavo.mercury.ui.activities.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.bravavo.mercury.AppBootstrap;

/**
 * Base of the app's secondary screens: an AppCompat activity with an action bar whose Up arrow
 * closes the screen. It gives the screen the app's day or night look unless the screen sets its
 * own theme (setIsOnTheme(false) before onCreate).
 */
public class BaseActivity2 extends ActionBarActivity {

    private boolean isOnTheme = true;

    public void setIsOnTheme(boolean isOnTheme) {
        this.isOnTheme = isOnTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
}
