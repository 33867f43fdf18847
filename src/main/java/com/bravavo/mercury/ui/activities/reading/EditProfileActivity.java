/*
 * Shows the profile editing layout with an up arrow and a save and cancel menu. Save and up both
 * only close the screen, while cancel consumes the tap and leaves the screen open.
 */
package com.bravavo.mercury.ui.activities.reading;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.bravavo.mercury.R;

public class EditProfileActivity extends ActionBarActivity {
    /**
     * Set up the {@link android.support.v7.app.ActionBar}.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for either item keeps the base class from handling it; any other item
        // falls through to the default handling.
        switch (item.getItemId()) {
            case R.id.action_save:
                finish();
                return true;
            case R.id.action_cancel:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onSupportNavigateUp() {
    	finish();
    	return true;
    }
}
