package com.bravavo.social.pocket;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravavo.mercury.utils.sync.ApiUrls;
import com.bravavo.social.common.JsonResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the maker's social library (not to be had) and the Pocket service behind it (an
 * outside service): asks the local replacement server's Pocket path (ApiUrls.POCKET_URL, on the
 * cloud server setting) for a page of the list and reads its items.
 */
public class PocketApi {

    static final int PAGE_SIZE = 30;

    public static void fetchList(Context context, RequestQueue queue, PocketQuery query, final JsonResponseCallback callback) {
        JSONObject body;
        try {
            body = new JSONObject().put("offset", query.getOffset()).put("count", PAGE_SIZE).put("state", "all")
                    .put("detailType", "simple");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        queue.add(new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
                ApiUrls.POCKET_URL, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onErrorResponse(error);
            }
        }));
    }

    /** The items of an answer's "list" object; empty when it has none. */
    public static ArrayList<PocketItem> parseItems(Context context, JSONObject object) {
        ArrayList<PocketItem> items = new ArrayList<PocketItem>();
        JSONObject list = object == null ? null : object.optJSONObject("list");
        if (list == null) {
            return items;
        }
        for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
            JSONObject item = list.optJSONObject(keys.next());
            if (item != null) {
                items.add(new PocketItem(item));
            }
        }
        return items;
    }
}
