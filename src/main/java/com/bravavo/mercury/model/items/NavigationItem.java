package com.bravavo.mercury.model.items;

/**
 * A site of the navigation page, under its category's header. An item without a URL only fills
 * its cell (a placeholder).
 */
public class NavigationItem {

    private final String title;
    private final String url;
    private final String category;

    public NavigationItem(String title, String url, String category) {
        this.title = title;
        this.url = url;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public boolean isPlaceholder() {
        return url == null || url.isEmpty();
    }
}
