package com.bravavo.mercury.utils.data;

import android.content.Context;

import com.bravavo.mercury.model.items.ReadingListMeta;
import com.bravavo.mercury.providers.ProviderUris;

/**
 * Keeps an item's Pocket metadata (the provider's pocket_table), one row per item.
 */
public class MetadataUtils {

    public static void save(Context context, ReadingListMeta meta) {
        context.getContentResolver().delete(ProviderUris.pocketTableUri, "item_id = ?", new String[]{meta.getItemId()});
        context.getContentResolver().insert(ProviderUris.pocketTableUri, meta.toValues());
    }
}
