/*
 * Checks the weather city provider through a ContentResolver. A query finds a city from the
 * shipped database, an insert returns a URI under the table URI and grows the count, a delete
 * removes nothing, and the type is the directory type.
 */
package com.bravavo.mercury.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bravavo.mercury.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The weather cities, served by the app's provider from the shipped database.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherCityProviderTest {

    @Test
    public void citiesComeFromTheShippedDatabaseAndTakeNewOnes() {
        // The resolver comes from a set-up activity, so queries go through the provider as the app
        // registers it.
        ContentResolver resolver = Robolectric.buildActivity(MainActivity.class).setup().get().getContentResolver();
        Uri uri = WeatherCityProvider.WEATHER_CITY_URI;
        Cursor shipped = resolver.query(uri, null, "city = ?", new String[]{"London"}, null);
        assertEquals(1, shipped.getCount());
        shipped.close();

        ContentValues city = new ContentValues();
        city.put("city", "Oslo");
        Uri added = resolver.insert(uri, city);
        // The returned URI extends the table URI with a further path segment.
        assertTrue(added.toString().startsWith(uri + "/"));
        Cursor all = resolver.query(uri, null, null, null, null);
        // The count of 17 includes the inserted Oslo row along with the shipped ones.
        assertEquals(17, all.getCount());
        all.close();

        // The table is read-only apart from inserts.
        assertEquals(0, resolver.delete(uri, null, null));
        // The directory MIME type is returned for the table URI.
        assertEquals("vnd.android.cursor.dir/vnd.mercury.city", resolver.getType(uri));
    }
}
