package com.bravavo.mercury.utils.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.utils.AppUtils;

/**
 * Addresses of the cloud sync server, all built on the base address setting
 * ({@link AppSettings2#getCloudServer()}). They are plain fields, not constants, so a changed
 * setting takes effect at once.
 */
public class ApiUrls {

    /** The balancer; the user id is appended, and it answers the WebSocket address. */
    public static String BALANCE_URL;
    /** The cloud params (locale list, purify). */
    public static String LOCALE_LIST_URL;
    public static String LOGIN_URL;
    public static String GUEST_LOGIN_URL;
    /** Bookmark pull (GET) and push (POST). */
    public static String BOOKMARKS_URL;
    public static String CHANGES_URL;
    public static String DEVICES_URL;
    public static String DASHBOARD_CONFIG_URL;
    public static String NAVIGATION_URL;
    public static String DASHBOARD_LIST_URL;
    /** The account's reading list (POST: send ours, get the account's). */
    public static String READING_LIST_URL;
    /** Reading-list shares to friends (POST one; GET the account's sent ones). */
    public static String SHARE_URL;
    /** The Pocket list (the replacement server's Pocket path; POST a page query). */
    public static String POCKET_URL;

    public static final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AppUtils.log("cloud request failed: " + error);
        }
    };

    static {
        refresh();
    }

    public static synchronized void refresh() {
        String base = AppSettings2.getInstance().getCloudServer();
        if (!base.endsWith("/")) {
            base += "/";
        }
        BALANCE_URL = base + "balancer/";
        LOCALE_LIST_URL = base + "params";
        LOGIN_URL = base + "account/login";
        GUEST_LOGIN_URL = base + "account/guest";
        BOOKMARKS_URL = base + "bookmarks";
        CHANGES_URL = base + "changes";
        DEVICES_URL = base + "devices";
        DASHBOARD_CONFIG_URL = base + "dashboard";
        NAVIGATION_URL = base + "navigation";
        DASHBOARD_LIST_URL = base + "dashboard/list";
        READING_LIST_URL = base + "readinglist";
        SHARE_URL = base + "share";
        POCKET_URL = base + "pocket/get";
    }
}
