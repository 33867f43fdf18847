package com.bravavo.mercury.utils.bookmarksync;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.model.items.BookmarkItem;
import com.bravavo.mercury.model.items.BookmarkRecord;

import java.util.List;
import java.util.Set;

/**
 * Writes bookmarks and folders that came from the server into the local bookmark table.
 */
public class BookmarkStore {

    private static final BookmarkStore instance = new BookmarkStore();

    public static BookmarkStore getInstance() {
        return instance;
    }

    /** Stores each item whose uuid is not among the existing ones. */
    public void save(List<BookmarkItem> items, Set<String> existingUuids) {
        for (BookmarkItem item : items) {
            if (existingUuids.contains(item.getUuid())) {
                continue;
            }
            BookmarkProvider.insert(MercuryApplication.getInstance().getContentResolver(),
                    new BookmarkRecord(System.currentTimeMillis(), item.getTitle(), item.getUrl(), item.getIndex(),
                            item.getParentId(), item.getFolderFlag() == 1 ? BookmarkRecord.TYPE_FOLDER
                            : BookmarkRecord.TYPE_BOOKMARK, item.getUuid(), item.getStatus(), item.getVersion(),
                            item.getPasscode(), 0));
            existingUuids.add(item.getUuid());
        }
    }
}
