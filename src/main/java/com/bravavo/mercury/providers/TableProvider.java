/*
 * Gives each subclass a single-table provider. The constructor stores the database name, table,
 * URI and column list. onCreate builds an SQLiteOpenHelper that creates the table on first open.
 * Every query, insert, update and delete uses that helper on the whole table, ignoring the passed
 * URI beyond routing. Each write notifies contentUri, and each query cursor watches it, so open
 * cursors are told to refresh.
 */
package com.bravavo.mercury.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A content provider over one table in a database of its own: plain selection-based query,
 * insert, update and delete, each change told to the table's URI.
 */
public abstract class TableProvider extends ContentProvider {

    private final String database;
    private final String table;
    private final Uri contentUri;
    private final String columns;

    /**
     * Null until onCreate, so none of the data methods may run before it.
     */
    private SQLiteOpenHelper helper;

    /** columns: the table's columns after its _id, as in CREATE TABLE. */
    protected TableProvider(String database, String table, Uri contentUri, String columns) {
        this.database = database;
        this.table = table;
        this.contentUri = contentUri;
        this.columns = columns;
    }

    @Override
    public boolean onCreate() {
        // Schema version is fixed at 1 and onUpgrade does nothing, so a column change here does
        // not reach a database file that already exists.
        helper = new SQLiteOpenHelper(getContext(), database, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table gets an autoincrement _id followed by the subclass's columns, e.g.
                // "CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id
                // TEXT, …)".
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is not parsed, so a row id appended to it does not narrow the query; rows are
        // chosen only by selection.
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Registers the cursor on contentUri, the same URI the write methods notify, so observers
        // of this cursor see later changes.
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Always the directory type. Example for downloads:
        // "vnd.android.cursor.dir/vnd.com.bravavo.mercury.downloads.downloads".
        return "vnd.android.cursor.dir/vnd." + contentUri.getAuthority() + "." + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is not inserted, in which case the
        // returned URI ends in -1.
        long id = helper.getWritableDatabase().insert(table, null, values);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return ContentUris.withAppendedId(contentUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }
}
