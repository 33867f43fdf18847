package com.bravavo.social.pocket;

import org.json.JSONObject;

/**
 * Stand-in for the maker's social library (not to be had): one item of the Pocket list, read from
 * its JSON (given_url, resolved_url, status 0/1/2, time_added in seconds, favorite "1", titles,
 * excerpt, top_image_url, word_count).
 */
public class PocketItem {

    private final JSONObject json;

    PocketItem(JSONObject json) {
        this.json = json;
    }

    public String getUrl() {
        return json.optString("given_url", json.optString("resolved_url"));
    }

    public int getStatus() {
        return json.optInt("status");
    }

    public String getTimeAdded() {
        return json.optString("time_added");
    }

    public String getFavorite() {
        return json.optString("favorite");
    }

    public String getTitle() {
        return json.optString("resolved_title", json.optString("given_title"));
    }

    public String getExcerpt() {
        return json.optString("excerpt");
    }

    public String getResolvedUrl() {
        return json.optString("resolved_url");
    }

    public String getImageUrl() {
        return json.optString("top_image_url");
    }

    public String getWordCount() {
        return json.optString("word_count");
    }
}
