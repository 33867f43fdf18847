package com.bravavo.mercury.ui.activities.base;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's secondary screens: an AppCompat activity with an action bar.
 */
public class BaseActivity2 extends ActionBarActivity {
}
