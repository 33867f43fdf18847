package com.bravavo.mercury.model.items;

import android.content.ContentValues;
import android.content.Context;

/**
 * What the Pocket list says of an item beyond the list row: its resolved address, image and
 * length (kept in the provider's pocket_table).
 */
public class ReadingListMeta {

    private String itemId;
    private String excerpt;
    private String resolvedUrl;
    private String imageUrl;
    private String wordCount;

    public ReadingListMeta(Context context) {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setResolvedUrl(String resolvedUrl) {
        this.resolvedUrl = resolvedUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    /** The pocket_table row (reserved_text_1: image address; reserved_text_2: word count). */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("article_id", itemId);
        values.put("item_id", itemId);
        values.put("article_url", resolvedUrl);
        values.put("content", excerpt);
        values.put("reserved_text_1", imageUrl);
        values.put("reserved_text_2", wordCount);
        return values;
    }
}
