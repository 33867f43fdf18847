package com.bravavo.mercury.utils.data;

import android.content.Context;
import android.net.Uri;

import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.utils.reading.CursorUtils;

/**
 * Reading-list sync: data changed on another device is reloaded by everything watching its URI;
 * for the reading list it is first fetched from the account.
 */
public class BookmarkSyncHelper {

    public static void refresh(Context context, Uri uri) {
        if (ProviderUris.readingListUri.equals(uri)) {
            com.bravavo.mercury.utils.reading.BookmarkSyncHelper.sync(context, CursorUtils.forInbox().getItems());
        }
        context.getContentResolver().notifyChange(uri, null);
    }
}
