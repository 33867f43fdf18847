/*
 * A tool of the plugin menu: a fixed id with the title and icon resources that show it.
 */
package com.bravavo.mercury.ui.widget.popview;

/**
 * One tool of the plugin menu: MenuPanel acts on its id.
 */
public class MenuEntry {

    /**
     * The ids are spaced apart, not contiguous, so they work as keys and not as list positions.
     */
    public static final int AD_BLOCK = 100;
    public static final int RELOAD = 200;
    public static final int OPEN_WITH = 300;
    public static final int WIFI_TRANSFER = 500;
    public static final int FIND_IN_PAGE = 1000;
    public static final int NEW_DOWNLOAD = 1100;
    public static final int GALLERY = 1200;
    public static final int SCREENSHOT = 1400;
    public static final int VIEW_SOURCE = 1500;

    private final int id;
    private final int titleRes;
    private final int iconRes;

    public MenuEntry(int id, int titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * Boxes the id into an Integer. Compare with equals or unbox before using ==, since boxed
     * values above 127, such as 200, may be distinct objects.
     */
    public Integer getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
