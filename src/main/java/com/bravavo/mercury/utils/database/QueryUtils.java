package com.bravavo.mercury.utils.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.bravavo.mercury.utils.AppUtils;

/**
 * A content query that gives null, not an exception, when the provider fails.
 */
public class QueryUtils {

    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (RuntimeException e) {
            AppUtils.logError("query " + uri + ": " + e);
            return null;
        }
    }
}
