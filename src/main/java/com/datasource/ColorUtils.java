/*
 * Holds the dashboard list as title/url items and reloads it with a Volley GET of the dashboard
 * list address. The shared instance owns the request queue and at most one handler. A screen
 * registers its handler, calls refresh, and reads getItems when message 0 arrives. A failed
 * request leaves the current items as they were.
 */
package com.datasource;

import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.utils.sync.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard list's data: items fetched from the cloud server's dashboard list. refresh() asks
 * again; when the answer is in, the handler gets message 0.
 */
public class ColorUtils {

    public static class Item {
        public final String title;
        public final String url;

        Item(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    private static ColorUtils instance;

    private final MercuryApplication application;
    private final RequestQueue requestQueue;
    private List<Item> items = new ArrayList<Item>();
    private Handler handler;

    private ColorUtils() {
        application = MercuryApplication.getInstance();
        requestQueue = Volley.newRequestQueue(application);
    }

    public static synchronized ColorUtils getInstance() {
        // A new instance, with its own request queue, replaces the old one whenever the
        // application object differs from the one it was built with.
        if (instance == null || instance.application != MercuryApplication.getInstance()) {
            instance = new ColorUtils();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void removeHandler(Handler handler) {
        // Clears the handler only when the caller's handler is the current one, so an older screen
        // removing itself does not unhook a newer screen's handler.
        if (this.handler == handler) {
            this.handler = null;
        }
    }

    public List<Item> getItems() {
        return items;
    }

    public void refresh() {
        requestQueue.add(new JsonObjectRequest(ApiUrls.DASHBOARD_LIST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Builds a fresh list and swaps it in whole, so a list a caller got
                        // earlier from getItems never changes. A missing "items" array gives an
                        // empty list, and missing keys give empty strings. For example,
                        // {"items":[{"title":"A"}]} yields one item with title "A" and url "".
                        List<Item> list = new ArrayList<Item>();
                        JSONArray array = response.optJSONArray("items");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            list.add(new Item(json.optString("title"), json.optString("url")));
                        }
                        items = list;
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The list keeps what it had.
                    }
                }));
    }
}
