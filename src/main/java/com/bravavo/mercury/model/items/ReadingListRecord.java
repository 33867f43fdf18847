package com.bravavo.mercury.model.items;

/**
 * A row of the Pocket reading list (the provider's pocket_readinglist_temp), found by its item id.
 */
public class ReadingListRecord {

    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
