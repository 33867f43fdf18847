/*
 * Routes every ContentProvider call to one of two ProviderInterface targets created in onCreate.
 * URIs known to the reading-list matcher go to ProviderUris, those known to the weather-city
 * matcher go to WeatherCityProvider, and anything else throws. Each override only looks up the
 * target and forwards its arguments unchanged.
 */
package com.bravavo.mercury.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The app's content provider: hands each URI to the data set that matches it (the reading list
 * database, the weather cities).
 */
public class MercuryProvider extends ContentProvider {

    public static String AUTHORITY = "com.bravavo.mercury.provider";

    /**
     * Both are null until onCreate, which the platform runs before any query, insert, update or
     * delete.
     */
    private ProviderUris readingList;
    private WeatherCityProvider weatherCity;

    @Override
    public boolean onCreate() {
        readingList = new ProviderUris(getContext());
        weatherCity = new WeatherCityProvider(getContext());
        return true;
    }

    private ProviderInterface target(Uri uri) {
        // The check is >= 0 rather than > 0 because weather_city's code is 0 and an unknown URI
        // gives NO_MATCH, -1. The reading list is tried first.
        if (ProviderInterface.READINGLIST_MATCHER.match(uri) >= 0) {
            return readingList;
        }
        if (ProviderInterface.WEATHER_CITY_MATCHER.match(uri) >= 0) {
            return weatherCity;
        }
        // Any URI neither matcher knows makes the calling operation fail with this exception.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return target(uri).query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return target(uri).getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return target(uri).insert(uri, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The target reports only success or failure, so the count is all the rows given or 0,
        // never a partial count.
        return target(uri).bulkInsert(uri, values) ? values.length : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return target(uri).delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return target(uri).update(uri, values, selection, selectionArgs);
    }
}
