/*
 * Wraps the default SharedPreferences of the running MercuryApplication behind one process-wide
 * instance, rebuilt when getInstance sees a different application object. Getters read a fixed key
 * with a fixed default. Setters write with apply, so the in-memory value changes at once and the
 * disk write follows later; setCloudServer alone uses commit and then calls ApiUrls.refresh. List
 * settings are stored as JSON array text. AdBlockSettings and FeatureConfig are given this same
 * preferences object, so all three read and write one store.
 */
package com.bravavo.mercury.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.gesture.EdgeSwipeMode;
import com.bravavo.mercury.utils.sync.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one preference store. Every setting lives under one key here, whatever name its
 * caller uses.
 */
public class AppSettings2 {

    /**
     * Keys are public so other code can read or listen for the same entries.
     */
    public static final String KEY_EDGE_SWIPE_MODE = "edge_swipe_mode";
    public static final String KEY_HEADER_ENABLED = "header_enabled";
    public static final String KEY_LOCATION_PROMPT = "location_prompt";
    public static final String KEY_LOCATION = "location_enabled";
    public static final String KEY_NIGHT_MODE = "night_mode";
    public static final String KEY_PRIVATE_MODE = "private_mode";
    public static final String KEY_NO_IMAGE = "no_image_mode";
    public static final String KEY_TEXT_SIZE = "text_size";
    public static final String KEY_USER_AGENT = "user_agent";
    public static final String KEY_SAVE_FORM_DATA = "save_form_data";
    public static final String KEY_REMEMBER_PASSWORDS = "remember_passwords";
    public static final String KEY_APP_CACHE_DISABLED = "app_cache_disabled";
    public static final String KEY_COOKIES = "cookies_enabled";
    public static final String KEY_PLUGINS = "plugins_enabled";
    public static final String KEY_SEARCH_ENGINE = "search_engine";
    public static final String KEY_HOME_PAGE = "home_page";
    public static final String KEY_NIGHT_THEME = "night_theme";
    public static final String KEY_SCREEN_ORIENTATION = "screen_orientation";
    public static final String KEY_SCREENSHOT_CLICKS = "screenshot_click_count";
    public static final String KEY_MENU_ORDER = "menu_order_keys";
    public static final String KEY_MENU_SELECT = "menu_select_keys";
    public static final String KEY_THEME = "theme";
    public static final String KEY_DASHBOARD_INDEX = "dashboard_index";
    public static final String KEY_NAVIGATION_PAGE = "navigation_page_enabled";
    public static final String KEY_NAVIGATION_PAGE_LOCKED = "navigation_page_locked";
    public static final String KEY_DASHBOARD_LIST = "dashboard_list_enabled";
    public static final String KEY_FEATURE_LEVEL = "feature_level";
    public static final String KEY_CARP = "carp";
    public static final String KEY_CLOUD_SERVER = "cloud_server";
    public static final String KEY_PASSCODE = "sync_passcode";
    public static final String KEY_PASSCODE_ENABLED = "sync_passcode_enabled";
    /** The reading list's Pocket page sync (the reading-list settings' check box). */
    public static final String KEY_SYNC_ENABLED = "reading_sync_enabled";

    /**
     * Replaced rather than reused when the application object changes; guarded by getInstance's
     * lock.
     */
    private static AppSettings2 instance;

    /**
     * Kept so getInstance can detect that a different application is now running.
     */
    private final MercuryApplication application;
    private final SharedPreferences prefs;

    private AppSettings2() {
        application = MercuryApplication.getInstance();
        // The app's default preferences file, as PreferenceManager names it, so a preference
        // screen can share these keys.
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public static synchronized AppSettings2 getInstance() {
        // A new application (as under a test host) brings its own preferences.
        if (instance == null || instance.application != MercuryApplication.getInstance()) {
            instance = new AppSettings2();
        }
        return instance;
    }

    /**
     * Returns a new PathIdMap on each call; nothing is cached here.
     */
    public static PathIdMap getPathIdMap(Context context) {
        return new PathIdMap(context);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /** The hashed passcode a folder is locked with; "" when it is not locked. */
    public String lookup(String folderPath) {
        // Each folder has its own key made from a prefix plus its path, e.g. "/sdcard/a" is stored
        // under "folder_lock_/sdcard/a".
        return prefs.getString("folder_lock_" + folderPath, "");
    }

    /** A number kept under the key; 0 when none is. */
    public int getInt(String key) {
        // Works on any key, including the KEY_ constants, so callers must keep their raw keys
        // apart from these.
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public EdgeSwipeMode getEdgeSwipeMode() {
        // Stored as the enum constant's name and read back with valueOf, which throws if the
        // stored text matches no constant. BACK_FORWARD is the default.
        return EdgeSwipeMode.valueOf(prefs.getString(KEY_EDGE_SWIPE_MODE, EdgeSwipeMode.BACK_FORWARD.name()));
    }

    public void setEdgeSwipeMode(EdgeSwipeMode mode) {
        prefs.edit().putString(KEY_EDGE_SWIPE_MODE, mode.name()).apply();
    }

    public boolean isHeaderEnabled() {
        // Unlike most flags here, this one defaults to on.
        return prefs.getBoolean(KEY_HEADER_ENABLED, true);
    }

    public boolean isLocationPromptEnabled() {
        return prefs.getBoolean(KEY_LOCATION_PROMPT, true);
    }

    public boolean isLocationEnabled() {
        return prefs.getBoolean(KEY_LOCATION, true);
    }

    public boolean isNightMode() {
        return prefs.getBoolean(KEY_NIGHT_MODE, false);
    }

    public boolean isPrivateMode() {
        return prefs.getBoolean(KEY_PRIVATE_MODE, false);
    }

    public boolean isImageBlocked() {
        return prefs.getBoolean(KEY_NO_IMAGE, false);
    }

    /**
     * Index 0..4 into the text sizes, 2 being normal.
     */
    public int getTextSizeIndex() {
        // Nothing here checks the 0..4 range; setTextSize stores whatever index it is given.
        return prefs.getInt(KEY_TEXT_SIZE, 2);
    }

    /**
     * The user agent string, or null for the web view's own.
     */
    public String getUserAgent() {
        return prefs.getString(KEY_USER_AGENT, null);
    }

    public boolean isSaveFormDataEnabled() {
        return prefs.getBoolean(KEY_SAVE_FORM_DATA, true);
    }

    public boolean isRememberPasswordsEnabled() {
        return prefs.getBoolean(KEY_REMEMBER_PASSWORDS, true);
    }

    public boolean isAppCacheDisabled() {
        return prefs.getBoolean(KEY_APP_CACHE_DISABLED, false);
    }

    public boolean isCookiesEnabled() {
        return prefs.getBoolean(KEY_COOKIES, true);
    }

    public boolean isPluginsEnabled() {
        return prefs.getBoolean(KEY_PLUGINS, false);
    }

    public String getSearchEngine() {
        // Null when never chosen, which SearchEngineManager treats as "use the first engine".
        return prefs.getString(KEY_SEARCH_ENGINE, null);
    }

    public void setSearchEngine(String name) {
        prefs.edit().putString(KEY_SEARCH_ENGINE, name).apply();
    }

    public void setNightMode(boolean on) {
        prefs.edit().putBoolean(KEY_NIGHT_MODE, on).apply();
    }

    public boolean isNightTheme() {
        return prefs.getBoolean(KEY_NIGHT_THEME, false);
    }

    public void setNightTheme(boolean on) {
        prefs.edit().putBoolean(KEY_NIGHT_THEME, on).apply();
    }

    public void setPrivateMode(boolean on) {
        prefs.edit().putBoolean(KEY_PRIVATE_MODE, on).apply();
    }

    public void setNoImageMode(boolean on) {
        prefs.edit().putBoolean(KEY_NO_IMAGE, on).apply();
    }

    public void setTextSize(int index) {
        prefs.edit().putInt(KEY_TEXT_SIZE, index).apply();
    }

    public void setUserAgent(String userAgent) {
        prefs.edit().putString(KEY_USER_AGENT, userAgent).apply();
    }

    /**
     * The page set with "set as home page", or null for the dashboard.
     */
    public String getHomePage() {
        return prefs.getString(KEY_HOME_PAGE, null);
    }

    public void setHomePage(String url) {
        prefs.edit().putString(KEY_HOME_PAGE, url).apply();
    }

    /**
     * "PORTRAIT", "LANDSCAPE", "AUTO", or null when never chosen.
     */
    public String getScreenOrientation() {
        return prefs.getString(KEY_SCREEN_ORIENTATION, null);
    }

    public void setScreenOrientation(String mode) {
        prefs.edit().putString(KEY_SCREEN_ORIENTATION, mode).apply();
    }

    public int getScreenshotClickCount() {
        return prefs.getInt(KEY_SCREENSHOT_CLICKS, 0);
    }

    public void setScreenshotClickCount(int count) {
        prefs.edit().putInt(KEY_SCREENSHOT_CLICKS, count).apply();
    }

    /**
     * The menu's key order, or null when none was saved.
     */
    public List<String> getOrderKeyList() {
        // Stored as a JSON array string under its own key; see getList for how bad or missing text
        // is treated.
        return getList(KEY_MENU_ORDER);
    }

    public void setOrderKeyList(List<String> keys) {
        putList(KEY_MENU_ORDER, keys);
    }

    /**
     * The keys shown in the menu, or null when none were saved.
     */
    public List<String> getSelectKeyList() {
        return getList(KEY_MENU_SELECT);
    }

    public void setSelectKeyList(List<String> keys) {
        putList(KEY_MENU_SELECT, keys);
    }

    public String getThemeName() {
        return prefs.getString(KEY_THEME, "default");
    }

    public void setThemeName(String name) {
        prefs.edit().putString(KEY_THEME, name).apply();
    }

    /**
     * Decodes a JSON array of strings. Example: stored text ["a","b"] gives [a, b]; a missing key
     * gives null.
     */
    private List<String> getList(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Text that is not a valid JSON array also gives null, the same as "never saved";
            // elements read before the error are dropped.
            return null;
        }
        return list;
    }

    private void putList(String key, List<String> list) {
        // A null list writes a null string, which SharedPreferences treats as removing the key, so
        // getList returns null again.
        prefs.edit().putString(key, list == null ? null : new JSONArray(list).toString()).apply();
    }

    /**
     * Base address of the cloud sync server (ApiUrls builds every cloud URL on it).
     */
    public String getCloudServer() {
        // The default comes from a string resource, so it applies until a server is saved.
        return prefs.getString(KEY_CLOUD_SERVER, application.getString(R.string.sync_server_default));
    }

    public void setCloudServer(String baseUrl) {
        // commit writes synchronously, so the stored value is in place before ApiUrls.refresh runs
        // on the next line.
        prefs.edit().putString(KEY_CLOUD_SERVER, baseUrl).commit();
        ApiUrls.refresh();
    }

    public boolean isPasscodeEnabled() {
        return prefs.getBoolean(KEY_PASSCODE_ENABLED, false);
    }

    public void setPasscodeEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_PASSCODE_ENABLED, enabled).apply();
    }

    public void setSyncEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SYNC_ENABLED, enabled).apply();
    }

    public static AdBlockSettings getAdBlockSettings() {
        // Each call builds a new wrapper over the current instance's preferences, so all of them
        // see the same values.
        return new AdBlockSettings(getInstance().prefs);
    }

    public String getPasscode() {
        // "" means no passcode has been set.
        return prefs.getString(KEY_PASSCODE, "");
    }

    public void setPasscode(String passcode) {
        prefs.edit().putString(KEY_PASSCODE, passcode).apply();
    }

    public int getDashboardIndex() {
        // Defaults to the first page, index 0.
        return prefs.getInt(KEY_DASHBOARD_INDEX, 0);
    }

    public void setDashboardIndex(int index) {
        prefs.edit().putInt(KEY_DASHBOARD_INDEX, index).apply();
    }

    /**
     * The navigation sites page (the Dashboard's first page); the remote config turns it on.
     */
    public boolean isFirstPageEnabled() {
        // Off by default until something calls setNavigationPageEnable.
        return prefs.getBoolean(KEY_NAVIGATION_PAGE, false);
    }

    public void setNavigationPageEnable(boolean enable) {
        prefs.edit().putBoolean(KEY_NAVIGATION_PAGE, enable).apply();
    }

    /**
     * The user's own choice of the navigation page, which the remote config leaves alone.
     */
    public boolean isNavigationPageLocked() {
        return prefs.getBoolean(KEY_NAVIGATION_PAGE_LOCKED, false);
    }

    /**
     * The dashboard list page (the Dashboard's last page).
     */
    public boolean isSecondPageEnabled() {
        // Unlike the first page, this one defaults to on.
        return prefs.getBoolean(KEY_DASHBOARD_LIST, true);
    }

    public String getCarp() {
        return prefs.getString(KEY_CARP, "");
    }

    public void setCarp(String carp) {
        prefs.edit().putString(KEY_CARP, carp).apply();
    }

    public static FeatureConfig getFeatureConfig() {
        // Like getAdBlockSettings, builds a new wrapper on each call over the same preferences.
        return new FeatureConfig(getInstance().prefs);
    }

    /**
     * The feature level from the remote config: 0 keeps the first dashboard page hidden.
     */
    public static class FeatureConfig {
        private final SharedPreferences prefs;

        FeatureConfig(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getFeatureLevel() {
            // Defaults to 1 when the remote config never stored a level.
            return prefs.getInt(KEY_FEATURE_LEVEL, 1);
        }

        public void setFeatureLevel(int level) {
            prefs.edit().putInt(KEY_FEATURE_LEVEL, level).apply();
        }
    }
}
