/*
 * Builds one POST body from the given inbox items, the access token and this client's id, sends it
 * through a shared Volley queue, and merges the items the server returns into the local reading
 * list by URL. The start and end of a sync are reported through ServiceHelper so listening screens
 * can show progress. The end is reported after both a success and an error.
 */
package com.bravavo.mercury.utils.reading;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.sync.ApiUrls;
import com.bravavo.mercury.utils.sync.CloudApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reading-list sync with the signed-in account: sends the inbox's items to the server, which
 * keeps the account's list, and adds the items the server has that the inbox lacks.
 */
public class BookmarkSyncHelper {

    /**
     * Shared across sync calls; it is rebuilt when a different application context is passed in.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private static synchronized RequestQueue getQueue(Context app) {
        // Contexts are compared by identity, so a different context object gets a fresh queue and
        // the old one is dropped.
        if (queue == null || queueContext != app) {
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        return queue;
    }

    /** Does nothing while signed out. */
    public static void sync(Context context, List<ContentValues> items) {
        if (!CloudApi.isLoggedIn()) {
            return;
        }
        // Only the application context is kept, so the request's callbacks do not hold on to the
        // calling screen.
        final Context app = context.getApplicationContext();
        JSONObject body;
        try {
            JSONArray list = new JSONArray();
            for (ContentValues item : items) {
                // The local article_url column is sent as "url"; getAsLong also parses a string
                // value, such as the text rows that CursorUtils produces.
                list.put(new JSONObject().put("uuid", item.getAsString("uuid")).put("title", item.getAsString("title"))
                        .put("url", item.getAsString("article_url")).put("create_time", item.getAsLong("create_time")));
            }
            // "from" is the client id in the form userId#deviceId, the same form CloudApi uses to
            // tell this device apart from the account's others.
            body = new JSONObject().put("accessToken", CloudApi.getAccessToken())
                    .put("from", CloudApi.getUserId() + "#" + CloudApi.getDeviceId()).put("items", list);
        } catch (JSONException e) {
            // A failure while building the JSON is rethrown unchecked before any sync state is
            // sent, so listeners never see a start without an end.
            throw new IllegalStateException(e);
        }
        final ServiceHelper helper = ServiceHelper.getInstance(app);
        // Sent before the request is queued; both callbacks below send false, so each reported
        // start is followed by an end.
        helper.notifySyncState(true);
        getQueue(app).add(CloudApi.createJsonRequest(ApiUrls.READING_LIST_URL, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing or non-array "items" leaves remote null, and the loop condition then
                // skips the merge.
                JSONArray remote = response.optJSONArray("items");
                for (int i = 0; remote != null && i < remote.length(); i++) {
                    addIfMissing(app, remote.optJSONObject(i));
                }
                helper.notifySyncState(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("reading list sync failed: " + error);
                helper.notifySyncState(false);
            }
        }));
    }

    /**
     * Matches by the exact URL string only; uuid and title are not compared, so the same page
     * under http and https counts as two items.
     */
    private static void addIfMissing(Context context, JSONObject item) {
        String url = item.optString("url");
        Cursor cursor = context.getContentResolver().query(ProviderUris.readingListUri, new String[]{"_id"},
                "article_url = ?", new String[]{url}, null);
        // A null cursor counts as no match, so the item is inserted.
        boolean present = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (!present) {
            ContentValues values = new ContentValues();
            values.put("uuid", item.optString("uuid"));
            values.put("title", item.optString("title"));
            values.put("article_url", url);
            // optLong gives 0 when the remote item has no create_time, while update_time is the
            // local time of the merge.
            values.put("create_time", item.optLong("create_time"));
            values.put("update_time", System.currentTimeMillis());
            context.getContentResolver().insert(ProviderUris.readingListUri, values);
        }
    }
}
