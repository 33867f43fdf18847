package com.bravavo.mercury.ui.activities.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Text shared into the app from another one: added to the reading list or sent to friends. */
@RunWith(RobolectricTestRunner.class)
public class ReadingShareTest {

    private static <T extends android.app.Activity> Intent share(MainActivity main, Class<T> target, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(main.getPackageName());
        List<String> targets = new ArrayList<String>();
        for (ResolveInfo info : main.getPackageManager().queryIntentActivities(intent, 0)) {
            targets.add(info.activityInfo.name);
        }
        assertTrue(targets.toString(), targets.contains(target.getName()));
        return intent.setClassName(main, target.getName());
    }

    private static List<String> readingListUrls(MainActivity main) {
        List<String> urls = new ArrayList<String>();
        Cursor cursor = main.getContentResolver().query(ProviderUris.readingListUri, new String[]{"article_url"}, null, null, null);
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(0));
        }
        cursor.close();
        return urls;
    }

    @Test
    public void sharedTextAddsItsFirstAddressToTheReadingListAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddActivity add = Robolectric.buildActivity(AddActivity.class,
                share(main, AddActivity.class, "Read this: https://example.org/a.html and http://example.org/b")).setup().get();
        assertTrue(add.isFinishing());
        assertEquals(java.util.Arrays.asList("https://example.org/a.html"), readingListUrls(main));

        // Text without an address saves nothing and still closes.
        add = Robolectric.buildActivity(AddActivity.class, share(main, AddActivity.class, "no link here")).setup().get();
        assertTrue(add.isFinishing());
        assertEquals(1, readingListUrls(main).size());
    }
}
