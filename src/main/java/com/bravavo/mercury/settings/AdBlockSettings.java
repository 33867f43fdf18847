package com.bravavo.mercury.settings;

import android.content.SharedPreferences;

/**
 * The ad-block settings, kept in the app's one preference store: whether blocking is on (off
 * until the user allows it), when the blocking stats started and when they were last synced
 * (by a finished bookmark sync; 0, never).
 */
public class AdBlockSettings {

    static final String KEY_ENABLED = "adblock_enabled";
    static final String KEY_START_TIME = "adblock_start_time";
    static final String KEY_LAST_SYNC = "adblock_last_sync";

    private final SharedPreferences prefs;

    AdBlockSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * When the stats started: the first time they are asked for, or the last clear.
     */
    public synchronized long getStartTime() {
        long start = prefs.getLong(KEY_START_TIME, 0);
        if (start == 0) {
            start = System.currentTimeMillis();
            prefs.edit().putLong(KEY_START_TIME, start).apply();
        }
        return start;
    }

    public long getLastSyncTime() {
        return prefs.getLong(KEY_LAST_SYNC, 0);
    }

    public void setLastSyncTime(long time) {
        prefs.edit().putLong(KEY_LAST_SYNC, time).apply();
    }

    /**
     * Starts the stats again; whether blocking is on stays as it is.
     */
    public void clear() {
        prefs.edit().remove(KEY_START_TIME).remove(KEY_LAST_SYNC).apply();
    }
}
