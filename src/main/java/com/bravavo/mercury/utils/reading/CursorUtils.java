/*
 * Reads one of two provider tables into plain ContentValues rows, which the sync helper then turns
 * into JSON. The two static factories fix which URI an instance reads, and each getItems call runs
 * a new query and returns a new list.
 */
package com.bravavo.mercury.utils.reading;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.providers.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of the reading list (the inbox or the Pocket list), read from the app's provider.
 */
public class CursorUtils {

    /**
     * _id is not in this projection; it is used only in the sort order.
     */
    private static final String[] COLUMNS = {"uuid", "title", "article_url", "create_time", "update_time"};

    private final Uri uri;

    private CursorUtils(Uri uri) {
        this.uri = uri;
    }

    public static CursorUtils forInbox() {
        return new CursorUtils(ProviderUris.readingListUri);
    }

    public static CursorUtils forPocket() {
        return new CursorUtils(ProviderUris.pocketReadingListTempUri);
    }

    /** The list's items, newest first. */
    public List<ContentValues> getItems() {
        List<ContentValues> items = new ArrayList<>();
        Cursor cursor = MercuryApplication.getInstance().getContentResolver().query(uri, COLUMNS, null, null,
                "create_time DESC, _id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues item = new ContentValues();
                // Copies every projected column; values that are not blobs are stored as strings,
                // so create_time comes back as text and callers must parse it, as getAsLong does.
                DatabaseUtils.cursorRowToContentValues(cursor, item);
                items.add(item);
            }
            // A null cursor leaves the list empty.
            cursor.close();
        }
        return items;
    }
}
