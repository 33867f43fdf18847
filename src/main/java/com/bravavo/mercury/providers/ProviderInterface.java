package com.bravavo.mercury.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * One data set served by {@link MercuryProvider}: the provider hands each URI to the set whose
 * matcher knows it.
 */
public interface ProviderInterface {

    UriMatcher READINGLIST_MATCHER = Matchers.create();
    UriMatcher WEATHER_CITY_MATCHER = Matchers.weatherCity();

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    int delete(Uri uri, String selection, String[] selectionArgs);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Uri insert(Uri uri, ContentValues values);

    String getType(Uri uri);

    boolean bulkInsert(Uri uri, ContentValues[] values);

    /** Builds the matchers: reading list one code per table, 1 to 6; weather city 0. */
    final class Matchers {
        private Matchers() {
        }

        static UriMatcher create() {
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            String[] tables = {"readinglist", "readinglist_temp", "readinglist_article", "reading_contact",
                    "pocket_readinglist_temp", "pocket_table"};
            for (int i = 0; i < tables.length; i++) {
                matcher.addURI(MercuryProvider.AUTHORITY, tables[i], i + 1);
            }
            return matcher;
        }

        /** weather_city is code 0. */
        static UriMatcher weatherCity() {
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            matcher.addURI(MercuryProvider.AUTHORITY, "weather_city", 0);
            return matcher;
        }
    }
}
