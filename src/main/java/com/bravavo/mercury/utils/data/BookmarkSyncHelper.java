package com.bravavo.mercury.utils.data;

import android.content.Context;
import android.net.Uri;

/**
 * Reading-list sync: data changed on another device is reloaded by everything watching its URI.
 */
public class BookmarkSyncHelper {

    public static void refresh(Context context, Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }
}
