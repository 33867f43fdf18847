/*
 * Counts user actions in memory, each under a fixed or built event name, and every public method
 * records exactly one name through record. The map is static, so counts last for the life of the
 * process and are shared by all callers. No method in the class reads, resets or stores the
 * counts.
 */
package com.bravavo.mercury.analytics;

import com.bravavo.mercury.model.menu.MenuModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts what the user does, each event under its name. Nothing is sent anywhere.
 */
public class UsageTracker {

    /**
     * Event name to number of times recorded; guarded by the synchronized record method.
     */
    private static final Map<String, Integer> counts = new HashMap<String, Integer>();

    /**
     * Synchronized so the get-then-put pair is atomic: the first call for a name stores 1 and each
     * later call adds 1, so three calls of trackGallery leave "gallery" at 3.
     */
    private static synchronized void record(String event) {
        Integer count = counts.get(event);
        counts.put(event, count == null ? 1 : count + 1);
    }

    public static void trackAdBlock() {
        record("ad_block");
    }

    public static void trackNewDownload() {
        record("new_download");
    }

    /**
     * Each click count gets its own key, so clickTimes 2 is counted as "screenshot_2", apart from
     * "screenshot_1".
     */
    public static void trackScreenshot(int clickTimes) {
        record("screenshot_" + clickTimes);
    }

    public static void trackGallery() {
        record("gallery");
    }

    public static void trackWfmOpened() {
        record("wfm_opened");
    }

    public static void trackOverflowAction(MenuModule.Key key) {
        // A null key is counted as "overflow_none" instead of failing.
        record("overflow_" + (key == null ? "none" : key.getName()));
    }

    public static void trackFileManagerMenu() {
        record("file_manager_menu");
    }

    public static void trackFileManager() {
        record("file_manager");
    }

    public static void trackSettingsMenu() {
        record("settings_menu");
    }

    public static void trackReadingList() {
        record("reading_list");
    }

    public static void trackReadingListMenu() {
        record("reading_list_menu");
    }

    public static void trackSavePage() {
        record("save_page");
    }

    public static void trackSavePageMenu() {
        record("save_page_menu");
    }

    public static void trackSaveAction() {
        record("save_action");
    }

    public static void trackSaveMenuItem() {
        record("save_menu_item");
    }

    public static void trackThemeSkinMenu() {
        record("theme_skin_menu");
    }

    public static void onPrivateModeSwitched() {
        record("private_mode_switched");
    }

    public static void onMenuSelected(MenuModule.Key key) {
        // Unlike trackOverflowAction there is no null check here, so a null key throws
        // NullPointerException at getName.
        record("menu_" + key.getName());
    }

    public static void trackSpeedDialClick() {
        record("speed_dial_click");
    }

    public static void trackSpeedDialItemClick() {
        record("speed_dial_item_click");
    }

    public static void trackSpeedDialOpen() {
        record("speed_dial_open");
    }

    public static void trackSpeedDialUrl(String url) {
        // The url is not part of the key, so every speed-dial url adds to the same
        // "speed_dial_url" count.
        record("speed_dial_url");
    }

    public static void trackNavigationClick() {
        record("navigation_click");
    }

    public static void trackNavigationItemClick() {
        record("navigation_item_click");
    }

    public static void trackNavigationOpen() {
        record("navigation_open");
    }

    public static void trackDoodleEdited() {
        record("doodle_edited");
    }

    public static void trackDoodleSaved() {
        record("doodle_saved");
    }

    public static void trackDoodleSavedUnedited() {
        record("doodle_saved_unedited");
    }

    public static void trackAdBlockEnabled() {
        record("ad_block_enabled");
    }

    public static void trackAdBlockCleared() {
        record("ad_block_cleared");
    }

    public static void trackAdBlockShared() {
        record("ad_block_shared");
    }
}
