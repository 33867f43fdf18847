/*
 * Keeps reading-list shares in one process-wide list and posts each one to the cloud share address
 * as a JSON body holding the access token and the item's JSON. Every enqueue adds its item and
 * then tries to send everything pending, but nothing leaves the list while signed out. A send that
 * fails puts its item back, so it is tried again on a later enqueue.
 */
package com.bravavo.mercury.utils.sync;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.model.items.ReadingShareItem;
import com.bravavo.mercury.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends reading-list shares to the cloud, which passes them on to the recipients. A share waits in
 * the queue while signed out or when sending fails, and goes with the next one.
 */
public class ReadingSendQueue {

    private static ReadingSendQueue instance;

    /**
     * Guarded by this instance's lock, since enqueue, flush and the error callback all touch it.
     */
    private final List<ReadingShareItem> pending = new ArrayList<ReadingShareItem>();
    private RequestQueue requestQueue;

    public static synchronized ReadingSendQueue getInstance() {
        if (instance == null) {
            instance = new ReadingSendQueue();
        }
        return instance;
    }

    public synchronized void enqueue(ReadingShareItem item) {
        pending.add(item);
        flush();
    }

    private synchronized void flush() {
        if (!CloudApi.isLoggedIn()) {
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MercuryApplication.getInstance());
        }
        // Loops over a copy so that removing from pending inside the loop does not break the
        // iteration. An item whose body cannot be built is skipped and not put back.
        for (final ReadingShareItem item : new ArrayList<ReadingShareItem>(pending)) {
            pending.remove(item);
            JSONObject body;
            try {
                body = new JSONObject().put("accessToken", CloudApi.getAccessToken()).put("item", item.toJson());
            } catch (JSONException e) {
                continue;
            }
            requestQueue.add(CloudApi.createJsonRequest(ApiUrls.SHARE_URL, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.log("share not sent: " + error);
                    // The error callback runs after flush has returned, so it takes the same lock
                    // before it touches pending.
                    synchronized (ReadingSendQueue.this) {
                        pending.add(item);
                    }
                }
            }));
        }
    }
}
