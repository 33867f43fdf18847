package com.bravavo.social.common;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Stand-in for the maker's social library (not to be had): the answer of a JSON call, or its error.
 */
public interface JsonResponseCallback {

    void onResponse(JSONObject object);

    void onErrorResponse(VolleyError error);
}
