package com.bravavo.mercury.utils.bookmarksync;

import android.content.ContentResolver;
import android.database.Cursor;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.utils.CursorUtils;
import com.bravavo.mercury.ui.widget.listview.ItemPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bookmark tree in memory, read from BookmarkProvider: every record, the open folder's
 * children and the folder list that the folder chooser shows.
 */
public class BookmarkManager {

    /** The folder the bookmark list shows. */
    public static String currentFolderId = "UUID_ROOT_ID";

    private static BookmarkManager instance;

    private List<BookmarkRecord> records = new ArrayList<BookmarkRecord>();
    private final List<BookmarkRecord> children = new ArrayList<BookmarkRecord>();
    private final List<BookmarkRecord> categories = new ArrayList<BookmarkRecord>();

    public static synchronized BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager();
        }
        return instance;
    }

    private static ContentResolver resolver() {
        return MercuryApplication.getInstance().getContentResolver();
    }

    public void reloadFromDatabase() {
        records = BookmarkProvider.getAll(resolver());
    }

    /** The add screen opens next: the tree and the folder list it offers are read afresh. */
    public void onAddBookmark() {
        reloadFromDatabase();
        prepareCategories();
    }

    /** Fills the children with the folder's items that are not deleted, in their sort order. */
    public void loadFolder(String uuid) {
        children.clear();
        Cursor cursor = BookmarkProvider.queryChildren(resolver(), BookmarkRecord.TYPE_BOOKMARK | BookmarkRecord.TYPE_FOLDER, uuid);
        if (cursor != null) {
            loadFromCursor(cursor, children, false);
            CursorUtils.close(cursor);
        }
    }

    public List<BookmarkRecord> getChildren() {
        return new ArrayList<BookmarkRecord>(children);
    }

    public List<BookmarkRecord> getRecords() {
        return records;
    }

    public BookmarkRecord getBookmark(String uuid) {
        for (BookmarkRecord record : records) {
            if (record.getUuid().equals(uuid)) {
                return record;
            }
        }
        return null;
    }

    /** Every folder that is not deleted, depth first from the root, which comes first. */
    public void prepareCategories() {
        categories.clear();
        BookmarkRecord root = getBookmark("UUID_ROOT_ID");
        if (root != null) {
            addFolders(root);
        }
    }

    private void addFolders(BookmarkRecord folder) {
        categories.add(folder);
        List<BookmarkRecord> subfolders = new ArrayList<BookmarkRecord>();
        for (BookmarkRecord record : records) {
            if (record.getType() == BookmarkRecord.TYPE_FOLDER && record.getStatus() != 0
                    && folder.getUuid().equals(record.getParentUuid())) {
                subfolders.add(record);
            }
        }
        Collections.sort(subfolders, (a, b) -> Long.compare(a.getIndex(), b.getIndex()));
        for (BookmarkRecord subfolder : subfolders) {
            addFolders(subfolder);
        }
    }

    public List<BookmarkRecord> getCategories() {
        return categories;
    }

    /** How deep a folder lies below the root (the root is 0). */
    public int getDepth(BookmarkRecord folder) {
        int depth = 0;
        for (BookmarkRecord r = folder; r != null && !"UUID_ROOT_ID".equals(r.getUuid()); r = getBookmark(r.getParentUuid())) {
            depth++;
        }
        return depth;
    }

    public void removeItem(String uuid) {
        BookmarkRecord record = getBookmark(uuid);
        records.remove(record);
        children.remove(record);
        categories.remove(record);
    }

    /** Reads every row of the cursor into the list, emptied first when asked. */
    public static void loadFromCursor(Cursor cursor, List<BookmarkRecord> out, boolean clear) {
        if (clear) {
            out.clear();
        }
        while (cursor.moveToNext()) {
            out.add(BookmarkProvider.fromCursor(cursor));
        }
    }

    /** True when the target is the folder itself or lies anywhere below it. */
    public boolean isInSubtree(String folderUuid, String targetUuid) {
        for (BookmarkRecord r = getBookmark(targetUuid); r != null; r = getBookmark(r.getParentUuid())) {
            if (r.getUuid().equals(folderUuid)) {
                return true;
            }
        }
        return false;
    }

    /** The highest sort order in the folder: items placed after it go to its end. */
    public long nextSortOrder(String parentUuid) {
        long max = 0;
        for (BookmarkRecord record : records) {
            if (parentUuid.equals(record.getParentUuid()) && record.getIndex() > max) {
                max = record.getIndex();
            }
        }
        return max;
    }

    /**
     * The folder a drop lands in: a folder dropped into is the target; above or below an item, the
     * item's own folder.
     */
    public String resolveDropTarget(int from, int to, ItemPosition position) {
        if (to < 0 || to >= children.size()) {
            return currentFolderId;
        }
        BookmarkRecord target = children.get(to);
        if (position == ItemPosition.INTO && target.getType() == BookmarkRecord.TYPE_FOLDER) {
            return target.getUuid();
        }
        return target.getParentUuid();
    }
}
