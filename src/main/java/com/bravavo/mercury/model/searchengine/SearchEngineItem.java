package com.bravavo.mercury.model.searchengine;

/**
 * A search engine: its name and its search URL, where %s stands for the encoded query.
 */
public class SearchEngineItem {

    private final String name;
    private final String searchUrl;

    public SearchEngineItem(String name, String searchUrl) {
        this.name = name;
        this.searchUrl = searchUrl;
    }

    public String getName() {
        return name;
    }

    public String getSearchUrl() {
        return searchUrl;
    }
}
