/*
 * Serves a prebuilt city database. The constructor copies weather_city.db from a raw resource into
 * the app's database directory when no file exists there, and SQLiteOpenHelper opens that file on
 * the first query or insert. Only match code 0 of WEATHER_CITY_MATCHER, the weather_city table, is
 * handled: query and insert run against it, while update, delete and bulkInsert change nothing.
 * onCreate and onUpgrade are empty, so the helper never alters the copied schema.
 */
package com.bravavo.mercury.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bravavo.mercury.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WeatherCityProvider extends SQLiteOpenHelper implements ProviderInterface {
	public static final Uri WEATHER_CITY_URI = Uri.parse(new StringBuilder()
			.append("content://").append(MercuryProvider.AUTHORITY).append("/")
			.append("weather_city").toString());

	private static final int DATABASE_VERSION = 1;

	private Context context;
	/**
	 * @see SQLiteOpenHelper
	 */
	public WeatherCityProvider(Context context) {
		super(context, "weather_city.db", null, DATABASE_VERSION);
		this.context = context;
		// The copy must come before any open. Otherwise SQLiteOpenHelper would create an empty
		// file at this path, and the exists check would then skip the copy.
		copyDatabaseFromRawResource();
	}
	
	/**
	 * 拷贝城市数据库
	 */
	private void copyDatabaseFromRawResource() {
		// 如果目标数据库已存在,则不执行拷贝.
		File databasePath = context.getDatabasePath("weather_city.db");
		
		if(databasePath.exists()) {
			return;
		}
		InputStream is = context.getResources().openRawResource(R.raw.bro_weather);
		
		FileOutputStream fos = null;
		try {
			File dbFile = new File(databasePath.getAbsolutePath());
			dbFile.getParentFile().mkdirs();
			// createNewFile returns false if the file appeared after the exists check; in that
			// case nothing is copied and the existing file is left alone.
			if (dbFile.createNewFile()) {
				fos = new FileOutputStream(dbFile);
				// The copy runs in 10240-byte chunks. read returns -1 at end of stream, and each
				// write uses len so a short final chunk is written exactly.
				byte[] buff = new byte[10240];
				int len = -1;
				while ((len = is.read(buff)) != -1) {
					fos.write(buff, 0, len);
				}
				
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is removed, so the next run copies again.
			databasePath.delete();
		} finally {
			try {
				is.close();
				if(fos != null){
					fos.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}                                        
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Updates are not supported; this always reports zero changed rows and sends no
		// notification.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes are likewise ignored; this always returns zero.
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		SQLiteQueryBuilder mSQLiteQueryBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase db = getReadableDatabase();
		switch (WEATHER_CITY_MATCHER.match(uri)) {
		// Code 0 is the only URI served; anything else returns a null cursor without touching the
		// database.
		case 0:
			mSQLiteQueryBuilder.setTables("weather_city");
			break;

		default:
			return cursor;
		}

		cursor = mSQLiteQueryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		if (cursor != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase mSQLiteDB = getWritableDatabase();
		Uri localUri = null;
		long rowId = 0;
		switch (WEATHER_CITY_MATCHER.match(uri)) {
		case 0:
			rowId = mSQLiteDB.insert("weather_city", null, initialValues);
			// A failed insert returns -1, so the method returns null and sends no notification.
			if (rowId > 0) {
				localUri = ContentUris.withAppendedId(WEATHER_CITY_URI, rowId);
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
		switch (WEATHER_CITY_MATCHER.match(uri)) {
		case 0:
			return "vnd.android.cursor.dir/vnd.mercury.city";
		default:
			break;
		}
		return "";
	}

	@Override
	public boolean bulkInsert(Uri uri, ContentValues[] values) {
		// Bulk inserts are not supported; this always returns false and writes nothing.
		return false;
	}

	/**
	 * Left empty because the tables come from the copied file; the helper only records schema
	 * version 1.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
