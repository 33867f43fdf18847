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

    UriMatcher READINGLIST_MATCHER = ReadingListMatcher.create();

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    int delete(Uri uri, String selection, String[] selectionArgs);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Uri insert(Uri uri, ContentValues values);

    String getType(Uri uri);

    boolean bulkInsert(Uri uri, ContentValues[] values);

    /** Builds the reading-list matcher: one code per table, 1 to 6. */
    final class ReadingListMatcher {
        private ReadingListMatcher() {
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
    }
}
