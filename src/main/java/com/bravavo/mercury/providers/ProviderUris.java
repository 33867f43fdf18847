/*
 * Serves six reading-list tables in readinglist.db through content-provider style calls. Each CRUD
 * method turns the URI into a match code with READINGLIST_MATCHER, picks the table for that code
 * and runs the SQL on the database this helper opens lazily. Writes that change at least one row
 * call notifyChange on the caller's URI, and query registers that same URI on its cursor, so
 * cursor observers hear about later inserts, updates and deletes. The schema is built by
 * createOrUpgradeTables, which onCreate and onUpgrade share and which adds tables in steps keyed
 * by the old schema version.
 */
package com.bravavo.mercury.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bravavo.mercury.utils.AppUtils;

public class ProviderUris extends SQLiteOpenHelper implements ProviderInterface {
	public static final Uri readingListUri = Uri.parse(new StringBuilder()
			.append("content://").append(MercuryProvider.AUTHORITY).append("/")
			.append("readinglist").toString());

	public static final Uri readingListTempUri = Uri.parse(new StringBuilder()
			.append("content://").append(MercuryProvider.AUTHORITY).append("/")
			.append("readinglist_temp").toString());

	public static final Uri readingListArticleUri = Uri.parse(new StringBuilder()
			.append("content://").append(MercuryProvider.AUTHORITY).append("/")
			.append("readinglist_article").toString());
	
	public static final Uri readingContactUri = Uri.parse(new StringBuilder()
			.append("content://").append(MercuryProvider.AUTHORITY).append("/")
			.append("reading_contact").toString());

	public static final Uri pocketReadingListTempUri = Uri.parse(new StringBuilder()
			.append("content://").append(MercuryProvider.AUTHORITY).append("/")
			.append("pocket_readinglist_temp").toString());

	public static final Uri pocketTableUri = Uri.parse(new StringBuilder()
			.append("content://").append(MercuryProvider.AUTHORITY).append("/")
			.append("pocket_table").toString());

	/**
	 * Schema steps must stay one apart (0, 1, then current 2), because createOrUpgradeTables
	 * compares the stored version against them; DATABASE_VERSION therefore evaluates to 2.
	 */
	private static int VERSION_BASE = 0;	// 原始版本
	private static int VERSION_POCKET_TABLE = VERSION_BASE + 1;	// 添加POCKET TABLE表
	private static int VERSION_CURRENT = VERSION_POCKET_TABLE + 1;	// 当前版本
	
	private static final int DATABASE_VERSION = VERSION_CURRENT;

	/**
	 * Used only to reach the ContentResolver for change notifications and cursor notification
	 * URIs.
	 */
	private Context context;
	/**
	 * @see SQLiteOpenHelper
	 */
	public ProviderUris(Context context) {
		// SQLiteOpenHelper opens nothing here; onCreate or onUpgrade runs on the first
		// getReadableDatabase or getWritableDatabase call made by the methods below.
		super(context, "readinglist.db", null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * 数据库创建或版本升级时调用
	 * 
	 * @param oldVersion
	 *            原始数据库版本号
	 * @param newVersion
	 *            最新数据库版本号
	 */
	private void createOrUpgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Steps fall through in order. A fresh database (old 0, new 2) creates the four base
		// tables and then, since 0 <= 1, the two pocket tables. An upgrade from 1 creates only the
		// two pocket tables.
		AppUtils.log("onUpgrade--->oldVersion:" + oldVersion + " newVersion:" + newVersion);
		//版本相同 不需要升级
		if(oldVersion == newVersion){
			return;
		}
		
		// 升级版本，创建没有的表
		if(oldVersion == VERSION_BASE){
			// readinglist, readinglist_temp and pocket_readinglist_temp share this exact column
			// list, so a column change is usually needed in all three.
			db.execSQL("CREATE TABLE readinglist ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "article_id TEXT, "
					+ "title TEXT, "
					+ "article_url TEXT, "
					+ "article_table_id LONG, "
					+ "summary TEXT, "
					+ "thumbnail_url TEXT, "
					+ "version TEXT, "
					+ "old_version TEXT, "
					+ "source TEXT, "
					+ "uuid TEXT, "
					+ "belong INTEGER, "
					+ "star INTEGER, "
					+ "hot_level INTEGER, "
					+ "create_time LONG, "
					+ "update_time LONG, "
					+ "time_to_read LONG, "
					+ "status INTEGER, "
					+ "reserved_text_1 TEXT, "
					+ "reserved_text_2 TEXT"
					+ ");");
			
			db.execSQL("CREATE TABLE readinglist_article ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "article_id TEXT, "
					+ "title TEXT, "
					+ "article_url TEXT, "
					+ "content TEXT, "
					+ "page_direction INTEGER, "
					+ "reserved_text_1 TEXT, "
					+ "reserved_text_2 TEXT"
					+ ");");
			
			db.execSQL("CREATE TABLE readinglist_temp ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "article_id TEXT, "
					+ "title TEXT, "
					+ "article_url TEXT, "
					+ "article_table_id LONG, "
					+ "summary TEXT, "
					+ "thumbnail_url TEXT, "
					+ "version TEXT, "
					+ "old_version TEXT, "
					+ "source TEXT, "
					+ "uuid TEXT, "
					+ "belong INTEGER, "
					+ "star INTEGER, "
					+ "hot_level INTEGER, "
					+ "create_time LONG, "
					+ "update_time LONG, "
					+ "time_to_read LONG, "
					+ "status INTEGER, "
					+ "reserved_text_1 TEXT, "
					+ "reserved_text_2 TEXT"
					+ ");");

			db.execSQL("CREATE TABLE reading_contact ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "account TEXT, "
					+ "email TEXT, "
					+ "source TEXT, "
					+ "visit INTEGER, "
					+ "reserved_text_1 TEXT, "
					+ "reserved_text_2 TEXT"
					+ ");");
		}
		
		// This is not an else branch, so a run from version 0 also reaches it. Plain CREATE TABLE
		// throws if the table exists, so this step relies on a version-1 database not having these
		// tables yet.
		if(oldVersion <= VERSION_POCKET_TABLE){
			AppUtils.log("onUpgrade--->add new table POCKET_LIST_TEMP_TABLE");
			db.execSQL("CREATE TABLE pocket_readinglist_temp ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "article_id TEXT, "
					+ "title TEXT, "
					+ "article_url TEXT, "
					+ "article_table_id LONG, "
					+ "summary TEXT, "
					+ "thumbnail_url TEXT, "
					+ "version TEXT, "
					+ "old_version TEXT, "
					+ "source TEXT, "
					+ "uuid TEXT, "
					+ "belong INTEGER, "
					+ "star INTEGER, "
					+ "hot_level INTEGER, "
					+ "create_time LONG, "
					+ "update_time LONG, "
					+ "time_to_read LONG, "
					+ "status INTEGER, "
					+ "reserved_text_1 TEXT, "
					+ "reserved_text_2 TEXT"
					+ ");");

			// Same layout as readinglist_article, except page_direction is replaced by item_id and
			// resolved_id.
			db.execSQL("CREATE TABLE pocket_table ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "article_id TEXT, "
					+ "title TEXT, "
					+ "article_url TEXT, "
					+ "content TEXT, "
					+ "item_id TEXT, "
					+ "resolved_id TEXT, "
					+ "reserved_text_1 TEXT, "
					+ "reserved_text_2 TEXT"
					+ ");");
		}
	}

	/**
	 * Only two codes have a list type: 1 (readinglist) gives READINGLIST and 5
	 * (pocket_readinglist_temp) gives POCKET_LIST. Every other code, including 2
	 * (readinglist_temp), gives UNKOWN.
	 */
	public static ListType getListType(Uri uri) {
		switch (READINGLIST_MATCHER.match(uri)) {
		case 1:
			return ListType.READINGLIST;
		case 5:
			return ListType.POCKET_LIST;
		default:
			return ListType.UNKOWN;
		}
	}
	
	/**
	 * 更新数据
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();
		// An unmatched URI falls to default, so count stays 0, nothing is written and no change is
		// announced.
		switch (READINGLIST_MATCHER.match(uri)) {
		case 1:
			count = db.update("readinglist", values, selection, selectionArgs);
			break;
		case 2:
			count = db.update("readinglist_temp", values, selection, selectionArgs);
			break;
		case 3:
			count = db.update("readinglist_article", values, selection, selectionArgs);
			break;
		case 4:
			count = db.update("reading_contact", values, selection, selectionArgs);
			break;
		case 5:
			count = db.update("pocket_readinglist_temp", values, selection, selectionArgs);
			break;
		case 6:
			count = db.update("pocket_table", values, selection, selectionArgs);
			break;
		default:
			break;

		}
		// Observers are notified only when rows actually changed; an update matching no rows stays
		// silent.
		if (count > 0) {
			context.getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();
		// Uses the same code-to-table mapping as update. A null selection deletes every row of the
		// chosen table, as SQLiteDatabase.delete does.
		switch (READINGLIST_MATCHER.match(uri)) {
		case 1:
			count = db.delete("readinglist", selection, selectionArgs);
			break;
		case 2:
			count = db.delete("readinglist_temp", selection, selectionArgs);
			break;
		case 3:
			count = db.delete("readinglist_article", selection, selectionArgs);
			break;
		case 4:
			count = db.delete("reading_contact", selection, selectionArgs);
			break;
		case 5:
			count = db.delete("pocket_readinglist_temp", selection, selectionArgs);
			break;
		case 6:
			count = db.delete("pocket_table", selection, selectionArgs);
			break;
		default:
			break;

		}

		if (count > 0) {
			context.getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		SQLiteQueryBuilder mSQLiteQueryBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase db = getReadableDatabase();
		// An unmatched URI returns null before any SQL runs, so callers must handle a null cursor.
		switch (READINGLIST_MATCHER.match(uri)) {
		case 1:
			mSQLiteQueryBuilder.setTables("readinglist");
			break;
		case 2:
			mSQLiteQueryBuilder.setTables("readinglist_temp");
			break;
		case 3:
			mSQLiteQueryBuilder.setTables("readinglist_article");
			break;
		case 4:
			mSQLiteQueryBuilder.setTables("reading_contact");
			break;
		case 5:
			mSQLiteQueryBuilder.setTables("pocket_readinglist_temp");
			break;
		case 6:
			mSQLiteQueryBuilder.setTables("pocket_table");
			break;

		default:
			return cursor;
		}

		// No GROUP BY or HAVING is applied; projection, selection and sortOrder go to SQLite as
		// given.
		cursor = mSQLiteQueryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		if (cursor != null) {
			// Ties the cursor to the caller's URI, so the notifyChange calls in insert, update,
			// delete and bulkInsert make it report a change.
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase mSQLiteDB = getWritableDatabase();
		Uri localUri = null;
		long rowId = 0;
		switch (READINGLIST_MATCHER.match(uri)) {
		case 1:
			rowId = mSQLiteDB.insert("readinglist", null, initialValues);
			// SQLiteDatabase.insert returns -1 on failure, which fails this check, so a failed
			// insert returns null and sends no notification.
			if (rowId > 0) {
				// The returned URI is built on this table's constant URI, not the URI passed in;
				// the notification still uses the passed URI.
				localUri = ContentUris.withAppendedId(readingListUri, rowId);
				context.getContentResolver().notifyChange(uri, null);
			}
			break;
		case 2:
			rowId = mSQLiteDB.insert("readinglist_temp", null, initialValues);
			if (rowId > 0) {
				localUri = ContentUris.withAppendedId(readingListTempUri, rowId);
				context.getContentResolver().notifyChange(uri, null);
			}
			break;
		case 3:
			rowId = mSQLiteDB.insert("readinglist_article", null, initialValues);
			if (rowId > 0) {
				localUri = ContentUris.withAppendedId(readingListArticleUri, rowId);
				context.getContentResolver().notifyChange(uri, null);
			}
			break;
		case 4:
			rowId = mSQLiteDB.insert("reading_contact", null, initialValues);
			if (rowId > 0) {
				localUri = ContentUris.withAppendedId(readingContactUri, rowId);
				context.getContentResolver().notifyChange(uri, null);
			}
			break;
		case 5:
			rowId = mSQLiteDB.insert("pocket_readinglist_temp", null, initialValues);
			if (rowId > 0) {
				localUri = ContentUris.withAppendedId(pocketReadingListTempUri, rowId);
				context.getContentResolver().notifyChange(uri, null);
			}
			break;
		case 6:
			rowId = mSQLiteDB.insert("pocket_table", null, initialValues);
			if (rowId > 0) {
				localUri = ContentUris.withAppendedId(pocketTableUri, rowId);
				context.getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			break;
		}
		return localUri;
	}

	@Override
	public String getType(Uri uri) {
		// All six tables report the same directory MIME type. No per-row item type exists, and
		// unmatched URIs fall through to the return below.
		switch (READINGLIST_MATCHER.match(uri)) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return "vnd.android.cursor.dir/vnd.mercury.readinglist";

		default:
			break;
		}
		return "";
	}

	@Override
	public boolean bulkInsert(Uri uri, ContentValues[] values) {
		int count = values.length;
		SQLiteDatabase db = getWritableDatabase();
		// All rows go into one transaction. If any insertOrThrow fails, the catch returns false
		// before setTransactionSuccessful, so endTransaction rolls back every row inserted so far.
		db.beginTransaction();
		try {
			int i;
			switch (READINGLIST_MATCHER.match(uri)) {
			case 1:
				for (i = 0; i < count; ++i) {
					db.insertOrThrow("readinglist", null, values[i]);
				}
				// notifyChange is called inside the transaction, before it commits in finally. An
				// empty values array still reaches here, notifies, commits and returns true.
				context.getContentResolver().notifyChange(uri, null);
				break;
			case 2:
				for (i = 0; i < count; ++i) {
					db.insertOrThrow("readinglist_temp", null, values[i]);
				}
				context.getContentResolver().notifyChange(uri, null);
				break;
			case 3:
				for (i = 0; i < count; ++i) {
					db.insertOrThrow("readinglist_article", null, values[i]);
				}
				context.getContentResolver().notifyChange(uri, null);
				break;
			case 4:
				for (i = 0; i < count; ++i) {
					db.insertOrThrow("reading_contact", null, values[i]);
				}
				context.getContentResolver().notifyChange(uri, null);
				break;
			case 5:
				for (i = 0; i < count; ++i) {
					db.insertOrThrow("pocket_readinglist_temp", null, values[i]);
				}
				context.getContentResolver().notifyChange(uri, null);
				break;
			case 6:
				for (i = 0; i < count; ++i) {
					db.insertOrThrow("pocket_table", null, values[i]);
				}
				context.getContentResolver().notifyChange(uri, null);
				break;
			default:
				// An unmatched URI returns false; finally still runs endTransaction, which closes
				// the transaction without any writes.
				return false;
			}
			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AppUtils.log("onCreate--->");
		// A new database is treated as an upgrade from version 0, so every step in
		// createOrUpgradeTables runs once.
		createOrUpgradeTables(db, VERSION_BASE, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppUtils.log("onUpgrade--->");
		createOrUpgradeTables(db, oldVersion, newVersion);		
	}
}
