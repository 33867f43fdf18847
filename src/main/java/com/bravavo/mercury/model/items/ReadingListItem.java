/*
 * Carries one reading-list entry from a sync until it is written, turning its fields into a row
 * with toValues. Its Pocket details travel separately as a ReadingListMeta, which builds its own
 * pocket_table row. The item id comes from ReadingListRecord and fills both uuid and article_id,
 * so those two columns always hold the same value.
 */
package com.bravavo.mercury.model.items;

import android.content.ContentValues;
import android.content.Context;

/**
 * A reading-list item brought by a sync (such as the Pocket list's), with its metadata.
 */
public class ReadingListItem extends ReadingListRecord {

    private String url;
    private String title;
    private String excerpt;
    private int type;
    private int pocketStatus;
    private int favorite;
    private long createTime;
    private long updateTime;
    /**
     * toValues does not write this; ReadingListMeta.toValues produces its separate row.
     */
    private ReadingListMeta metadata;

    public ReadingListItem(Context context) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    /** 1: archived. */
    public void setType(int type) {
        this.type = type;
    }

    /** 9: deleted in Pocket. */
    public void setPocketStatus(int pocketStatus) {
        this.pocketStatus = pocketStatus;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ReadingListMeta getMetadata() {
        return metadata;
    }

    public void setMetadata(ReadingListMeta metadata) {
        this.metadata = metadata;
    }

    /** The row of a reading-list table (status: the type; belong: the Pocket status). */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        // The one item id fills both uuid and article_id.
        values.put("uuid", getItemId());
        values.put("article_id", getItemId());
        values.put("title", title);
        values.put("article_url", url);
        values.put("summary", excerpt);
        // Fields are renamed on the way out: type goes to status, the Pocket status to belong and
        // favorite to star. Example: an archived item that was deleted in Pocket gets status 1 and
        // belong 9.
        values.put("status", type);
        values.put("belong", pocketStatus);
        values.put("star", favorite);
        // The times are stored as given; no unit conversion happens here.
        values.put("create_time", createTime);
        values.put("update_time", updateTime);
        return values;
    }
}
