package com.bravavo.mercury.ui.activities.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.bookmarksync.BookmarkManager;
import com.bravavo.mercury.utils.bookmarksync.BookmarkProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MercuryApplication.class)
public class BookmarksTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The overflow menu's "add to bookmarks" opens the add screen on the page; saving stores it. */
    @Test
    public void addToBookmarksStoresThePage() {
        PrivateDataCleaner.getInstance().loadUrl("http://example.com/page");
        Intent intent = new Intent(main, BookmarksAddActivity.class).putExtra("bi", "UUID_BAR_ID")
                .putExtra("title", "Example").putExtra("url", "http://example.com/page").putExtra("method", 1);
        BookmarkManager.getInstance().onAddBookmark();
        BookmarksAddActivity add = Robolectric.buildActivity(BookmarksAddActivity.class, intent).setup().get();
        add.findViewById(R.id.bookmark_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<BookmarkRecord> bar = BookmarkProvider.getChildren(main.getContentResolver(), "UUID_BAR_ID");
        assertEquals(1, bar.size());
        assertEquals("Example", bar.get(0).getTitle());
        assertEquals("http://example.com/page", bar.get(0).getUrl());
    }
}
