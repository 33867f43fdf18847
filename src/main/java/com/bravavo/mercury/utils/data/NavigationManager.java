/*
 * loadItems returns the stored file's sites at once and, when due, queues a Volley request whose
 * reply replaces the file only if its text differs. The time and file of the last request are
 * static and shared by every call in the process, so the hourly limit holds across callers. New
 * sites reach callers only through the broadcast, after which they call loadItems again to read
 * the file.
 */
package com.bravavo.mercury.utils.data;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravavo.mercury.model.items.NavigationItem;
import com.bravavo.mercury.utils.sync.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The navigation sites, kept in a file of the app as the cloud server last sent them. Loading
 * them asks the server again at most once an hour; a changed list is saved and announced with the
 * broadcast "action_navigation_updated".
 */
public class NavigationManager {

    public static final String ACTION_UPDATED = "action_navigation_updated";
    private static final String FILE_NAME = "navigation.json";
    /**
     * One hour, 3,600,000 ms.
     */
    private static final long REQUEST_INTERVAL = 60 * 60 * 1000L;

    private static File lastRequestFile;
    private static long lastRequestTime;

    /**
     * The stored sites, or null when the server never sent any.
     */
    public static NavigationItem[] loadItems(Context context, RequestQueue requestQueue) {
        final Context appContext = context.getApplicationContext();
        final File file = new File(appContext.getFilesDir(), FILE_NAME);
        String stored = read(file);
        long now = System.currentTimeMillis();
        // The first call in a process has no lastRequestFile and always asks. Example: a request
        // at time t, a call at t + 30 min skips it, and a call at t + 61 min asks again. A
        // different files directory also forces a request.
        if (!file.equals(lastRequestFile) || now - lastRequestTime > REQUEST_INTERVAL) {
            // Set before the reply arrives, so a failed request also waits a full hour before the
            // next.
            lastRequestFile = file;
            lastRequestTime = now;
            // The reply is compared with the file text as read by this call.
            final String old = stored;
            requestQueue.add(new JsonObjectRequest(ApiUrls.NAVIGATION_URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String text = response.toString();
                            // With no stored file, old is null and equals fails, so the first
                            // reply is always written. The broadcast goes out only when the write
                            // succeeded.
                            if (!text.equals(old) && write(file, text)) {
                                appContext.sendBroadcast(new Intent(ACTION_UPDATED));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The stored sites stay.
                        }
                    }));
        }
        // Returns what was stored before any request queued above, even while that request is
        // still running.
        return stored == null ? null : parse(stored);
    }

    private static NavigationItem[] parse(String text) {
        try {
            // Expects an object holding a "sites" array; bad JSON or a missing key gives null, the
            // same as no file.
            JSONArray sites = new JSONObject(text).getJSONArray("sites");
            NavigationItem[] items = new NavigationItem[sites.length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject site = sites.getJSONObject(i);
                // Missing fields become empty strings through optString.
                items[i] = new NavigationItem(site.optString("title"), site.optString("url"),
                        site.optString("category"));
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String read(File file) {
        try {
            // Null both when the file is absent and when reading fails.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean write(File file, String text) {
        // Overwrites the whole file; try-with-resources closes the stream on every path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
