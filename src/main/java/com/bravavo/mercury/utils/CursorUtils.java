/*
 * Closes a cursor only if it exists and is still open, so callers may pass null.
 */
package com.bravavo.mercury.utils;

import android.database.Cursor;

public class CursorUtils {

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
