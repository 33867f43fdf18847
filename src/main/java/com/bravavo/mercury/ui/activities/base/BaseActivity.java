package com.bravavo.mercury.ui.activities.base;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's secondary screens: an AppCompat activity with the app's action bar.
 */
public class BaseActivity extends ActionBarActivity {
}
