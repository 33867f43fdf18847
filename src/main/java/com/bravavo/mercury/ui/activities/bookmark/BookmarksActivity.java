package com.bravavo.mercury.ui.activities.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.bravavo.mercury.R;

/**
 * The bookmark screen: hosts BookmarkListFragment and hands the chosen URL back to its caller
 * ("url", and "new_tab" when it is to open in a new tab). Back leaves a folder before the screen.
 */
public class BookmarksActivity extends ActionBarActivity {

    private BookmarkListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        fragment = (BookmarkListFragment) getSupportFragmentManager().findFragmentById(R.id.bookmarks_container);
        if (fragment == null) {
            fragment = new BookmarkListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.bookmarks_container, fragment).commit();
        }
    }

    public void finishWithResult(String url, boolean newTab) {
        setResult(RESULT_OK, new Intent().putExtra("url", url).putExtra("new_tab", newTab));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!fragment.navigateToParent()) {
            super.onBackPressed();
        }
    }
}
