/*
 * Callers go through the static helpers. These build ContentValues with toValues, pass them
 * through the resolver into this provider's query, insert, update and delete overrides, and turn
 * result cursors back into BookmarkRecord objects with read and fromCursor. The provider ignores
 * the URI when choosing a table, so every call reaches the single bookmarks table. Each write
 * sends a change notice on the URI it was given, and query registers its cursor for that URI, so
 * open cursors hear of edits. DatabaseHelper creates the table and its three fixed folders the
 * first time the database is opened.
 */
package com.bravavo.mercury.utils.bookmarksync;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.utils.CursorUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The bookmark table (bookmarks.db) behind a ContentProvider, and the static calls the app makes
 * on it through a ContentResolver. Rows 1-3 are the root folders. Status 0 marks a row deleted
 * but kept until the server has heard of it; lists for the screen leave such rows out.
 */
public class BookmarkProvider extends ContentProvider {

    public static final String AUTHORITY = "com.bravavo.mercury.bookmarks";
    /**
     * Every static helper addresses this URI, so their notices and cursor registrations all meet
     * on it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");

    private static final String TABLE = "bookmarks";
    /**
     * Order matters: fromCursor reads by position, index 0 being _id, 1 created and so on up to 11
     * lock_state. Changing this array means changing fromCursor to match.
     */
    private static final String[] COLUMNS = {"_id", "created", "title", "url", "sort_order", "parent",
            "type", "uuid", "status", "version", "passcode", "lock_state"};

    /**
     * Set in onCreate; the overrides below assume it has run.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection and sort order pass straight to SQLite; the static helpers always send
        // COLUMNS so fromCursor finds its indexes.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the URI, so a notifyChange on the same URI lets its observers know to
        // re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // One MIME type for every URI, since only the list of bookmarks is served.
        return "vnd.android.cursor.dir/vnd.mercury.bookmark";
    }

    /**
     * A row whose uuid is already stored is updated in place; a row without uuid gets a new one.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String uuid = values.getAsString("uuid");
        long id = -1;
        // A null or empty uuid takes the plain insert path with id still -1.
        if (TextUtils.isEmpty(uuid)) {
            values.put("uuid", UUID.randomUUID().toString());
        } else {
            // The uuid column is UNIQUE, so this finds at most one row.
            Cursor cursor = db.query(TABLE, new String[]{"_id"}, "uuid=?", new String[]{uuid}, null, null, null);
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        // Example: values with uuid A, already stored at _id 7, update row 7 and return the URI
        // ending in 7, instead of a second insert that the UNIQUE constraint would reject.
        if (id >= 0) {
            db.update(TABLE, values, "_id=?", new String[]{String.valueOf(id)});
        } else {
            // SQLiteDatabase.insert gives -1 when the row can't be added, which becomes a null URI
            // below.
            id = db.insert(TABLE, null, values);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The static insert checks for this null before parsing an id from the URI.
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection removes every row, as SQLite's delete does.
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * On success the record takes the row id from the URI; when an existing uuid was updated in
     * place, that is the id the row already had.
     */
    public static Uri insert(ContentResolver cr, BookmarkRecord record) {
        Uri uri = cr.insert(CONTENT_URI, toValues(record));
        if (uri != null) {
            record.setId(ContentUris.parseId(uri));
        }
        return uri;
    }

    public static void updateBookmark(ContentResolver cr, BookmarkRecord record) {
        // Matches on uuid, so the record must carry its stored uuid; without a matching row
        // nothing changes and the zero count is dropped.
        cr.update(CONTENT_URI, toValues(record), "uuid=?", new String[]{record.getUuid()});
    }

    /**
     * Children of a folder that are not deleted and whose type is in the mask (1 bookmarks,
     * 2 folders, 3 both), in their sort order.
     */
    public static Cursor queryChildren(ContentResolver cr, int typeMask, String parentUuid) {
        // The mask is tested bitwise, so a row passes when its type shares a bit with the mask.
        // Rows with equal sort_order fall back to insertion id.
        return cr.query(CONTENT_URI, COLUMNS, "parent=? AND status!=0 AND (type & ?)!=0",
                new String[]{parentUuid, String.valueOf(typeMask)}, "sort_order, _id");
    }

    /** Every stored child of a folder, deleted ones too. */
    public static ArrayList<BookmarkRecord> getChildren(ContentResolver cr, String parentUuid) {
        // Same ordering as queryChildren, but with no status or type filter.
        return read(cr.query(CONTENT_URI, COLUMNS, "parent=?", new String[]{parentUuid}, "sort_order, _id"));
    }

    public static ArrayList<BookmarkRecord> getAll(ContentResolver cr) {
        // Ordered by _id, that is by insertion.
        return read(cr.query(CONTENT_URI, COLUMNS, null, null, "_id"));
    }

    /** Marks the item and everything under it deleted, so the next sync removes it on the server. */
    public static void deleteBookmark(ContentResolver cr, String uuid) {
        // Children are marked before their parent. Marking keeps rows, and getChildren ignores
        // status, so marked rows are still found as the loop goes down the tree.
        for (BookmarkRecord child : getChildren(cr, uuid)) {
            deleteBookmark(cr, child.getUuid());
        }
        markDeleted(cr, uuid);
    }

    /** Removes the row and everything under it. */
    public static void deleteBookmark(ContentResolver cr, long id) {
        // The row is read first because children point to their parent by uuid, not by _id. An
        // unknown id yields no rows, and the delete below then removes nothing.
        ArrayList<BookmarkRecord> rows = read(cr.query(CONTENT_URI, COLUMNS, "_id=?", new String[]{String.valueOf(id)}, null));
        for (BookmarkRecord row : rows) {
            for (BookmarkRecord child : getChildren(cr, row.getUuid())) {
                // Recursing by id removes each subtree's deepest rows before the rows above them.
                deleteBookmark(cr, child.getId());
            }
        }
        cr.delete(CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
    }

    public static void deleteByParent(ContentResolver cr, String parentUuid) {
        // Removes only the rows directly below this uuid, unlike deleteBookmark(cr, long), which
        // goes down the whole subtree.
        cr.delete(CONTENT_URI, "parent=?", new String[]{parentUuid});
    }

    public static void markDeleted(ContentResolver cr, String uuid) {
        ContentValues values = new ContentValues();
        // Only status changes; title, url, parent and the other columns stay as stored.
        values.put("status", 0);
        cr.update(CONTENT_URI, values, "uuid=?", new String[]{uuid});
    }

    public static void removeByUuid(ContentResolver cr, String uuid) {
        // Removes this one row only; rows below it keep their parent uuid.
        cr.delete(CONTENT_URI, "uuid=?", new String[]{uuid});
    }

    private static ArrayList<BookmarkRecord> read(Cursor cursor) {
        ArrayList<BookmarkRecord> records = new ArrayList<BookmarkRecord>();
        // A null cursor gives an empty list.
        if (cursor != null) {
            BookmarkManager.loadFromCursor(cursor, records, false);
            CursorUtils.close(cursor);
        }
        return records;
    }

    /** Reads the current row; the cursor must hold the columns of COLUMNS. */
    static BookmarkRecord fromCursor(Cursor c) {
        // Arguments follow COLUMNS from index 1 on; _id is set apart because the constructor takes
        // no id.
        BookmarkRecord record = new BookmarkRecord(c.getLong(1), c.getString(2), c.getString(3), c.getLong(4),
                c.getString(5), c.getInt(6), c.getString(7), c.getInt(8), c.getString(9), c.getString(10), c.getInt(11));
        record.setId(c.getLong(0));
        return record;
    }

    private static ContentValues toValues(BookmarkRecord record) {
        ContentValues values = new ContentValues();
        // _id is left out, so an insert gets a fresh AUTOINCREMENT id and an update keeps the
        // row's id.
        values.put("created", record.getTime());
        values.put("title", record.getTitle());
        values.put("url", record.getUrl());
        values.put("sort_order", record.getIndex());
        values.put("parent", record.getParentUuid());
        values.put("type", record.getType());
        values.put("uuid", record.getUuid());
        values.put("status", record.getStatus());
        values.put("version", record.getVersion());
        values.put("passcode", record.getPasscode());
        values.put("lock_state", record.getLockState());
        return values;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context context;

        DatabaseHelper(Context context) {
            super(context, "bookmarks.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE uuid is what insert's lookup by uuid relies on.
            db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER, title TEXT, "
                    + "url TEXT, sort_order INTEGER, parent TEXT, type INTEGER, uuid TEXT UNIQUE, status INTEGER, "
                    + "version TEXT, passcode TEXT, lock_state INTEGER)");
            // The root has an empty parent and sort order 0; the next two hang below it with sort
            // orders SORT_STEP and 2 × SORT_STEP, so they list in that order.
            addRoot(db, context.getString(R.string.bookmarks_root), 0, "", "UUID_ROOT_ID");
            addRoot(db, context.getString(R.string.bookmarks_bar), BookmarkRecord.SORT_STEP, "UUID_ROOT_ID", "UUID_BAR_ID");
            addRoot(db, context.getString(R.string.bookmarks_others), 2 * BookmarkRecord.SORT_STEP, "UUID_ROOT_ID", "UUID_OTHERS_ID");
        }

        private void addRoot(SQLiteDatabase db, String title, long index, String parent, String uuid) {
            // Status 1 keeps these folders visible, since only 0 marks a row deleted.
            db.insert(TABLE, null, toValues(new BookmarkRecord(System.currentTimeMillis(), title, "", index, parent,
                    BookmarkRecord.TYPE_FOLDER, uuid, 1, "", "", 0)));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
