/*
 * Finds, removes and adds reading-list rows through the content resolver, matching a row's uuid
 * column against the item id.
 */
package com.bravavo.mercury.utils.data;

import android.content.Context;
import android.database.Cursor;

import com.bravavo.mercury.model.items.ReadingListItem;
import com.bravavo.mercury.model.items.ReadingListRecord;
import com.bravavo.mercury.providers.ProviderUris;

/**
 * The Pocket reading list's rows (the provider's pocket_readinglist_temp), by item id.
 */
public class CursorUtils {

    private static final CursorUtils instance = new CursorUtils();

    public static CursorUtils getInstance() {
        return instance;
    }

    /** The row with this item id, or null. */
    public ReadingListRecord findById(Context context, String itemId) {
        // Only the uuid column is read, so the returned record carries just the item id.
        Cursor cursor = context.getContentResolver().query(ProviderUris.pocketReadingListTempUri, new String[]{"uuid"},
                "uuid = ?", new String[]{itemId}, null);
        // The resolver can give no cursor, for example when the provider can't be reached.
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ReadingListRecord record = new ReadingListRecord();
            record.setItemId(cursor.getString(0));
            return record;
        } finally {
            cursor.close();
        }
    }

    public void delete(Context context, ReadingListRecord record) {
        // Removes every row whose uuid equals the record's item id.
        context.getContentResolver().delete(ProviderUris.pocketReadingListTempUri, "uuid = ?",
                new String[]{record.getItemId()});
    }

    public void insert(Context context, ReadingListItem item) {
        context.getContentResolver().insert(ProviderUris.pocketReadingListTempUri, item.toValues());
    }
}
