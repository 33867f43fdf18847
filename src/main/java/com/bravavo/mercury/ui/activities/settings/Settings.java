/*
 * Shows the app's preferences, either one section or the full screen. launch passes a section's
 * resource id. onCreate turns that id's entry name into an XML resource of the same name and loads
 * it, or loads both the general and base files. Top-level text preferences show their value as
 * summary and report edits here: account edits sign out of the cloud, and a valid passcode is
 * turned on and pushed to the account's other devices. On pause the main screen's web view is
 * refreshed.
 */
package com.bravavo.mercury.ui.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.android.volley.Response;
import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.utils.sync.ApiUrls;
import com.bravavo.mercury.utils.sync.CloudApi;
import com.bravavo.mercury.utils.sync.SyncManager;

import java.util.List;

/**
 * The settings screen. Opened at a section (an id such as R.id.prefs_base), it shows the
 * preference file of the same name; otherwise every section.
 */
public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Intent extra key for the section's resource id; when it is absent or 0, every section is
     * loaded.
     */
    public static final String EXTRA_SECTION = "section";

    public static void launch(Context context, int sectionId) {
        Intent intent = new Intent(context, Settings.class).putExtra(EXTRA_SECTION, sectionId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int section = getIntent().getIntExtra(EXTRA_SECTION, 0);
        // Example: R.id.prefs_base gives the entry name "prefs_base", which resolves to
        // R.xml.prefs_base. If no XML of that name exists, getIdentifier returns 0 and the full
        // screen is loaded. An id that is not a resource makes getResourceEntryName throw
        // Resources.NotFoundException.
        int xml = section == 0 ? 0 : getResources().getIdentifier(
                getResources().getResourceEntryName(section), "xml", getPackageName());
        if (xml != 0) {
            addPreferencesFromResource(xml);
        } else {
            addPreferencesFromResource(R.xml.settings);
            addPreferencesFromResource(R.xml.prefs_base);
        }
        PreferenceScreen screen = getPreferenceScreen();
        // Only the screen's direct children are checked, so text preferences nested inside
        // categories get neither a summary nor this listener.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) instanceof EditTextPreference) {
                EditTextPreference text = (EditTextPreference) screen.getPreference(i);
                text.setSummary(text.getText());
                text.setOnPreferenceChangeListener(this);
            }
        }
    }

    /**
     * The cloud account's name or password: this device signs out, and the next sync signs in to
     * that account. The sync passcode (four digits): turned on, and sent to the account's other
     * devices.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The listener is set only on EditTextPreferences, so the new value arrives as a String.
        final String value = (String) newValue;
        // Any key other than the passcode is treated as the account name or password.
        if (!AppSettings2.KEY_PASSCODE.equals(preference.getKey())) {
            CloudApi.signOut();
        } else if (value.matches("[0-9]{4}")) {
            AppSettings2.getInstance().setPasscodeEnabled(true);
            // The send needs both a login and a live main activity for its request queue;
            // otherwise the passcode is only enabled on this device.
            if (CloudApi.isLoggedIn() && MainActivity.instance != null) {
                CloudApi.requestOtherDevices(MainActivity.instance.getRequestQueue(), new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> devices) {
                        for (String device : devices) {
                            SyncManager.sendRemotePasscode(device, value);
                        }
                    }
                }, ApiUrls.errorListener);
            }
        } else {
            // Returning false rejects the edit, so the stored value and its summary both stay as
            // they were.
            return false;
        }
        // For accepted changes the summary is kept in step with the stored value.
        preference.setSummary(value);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The open pages take the changed settings.
        if (MainActivity.instance != null) {
            MainActivity.instance.refreshWebView();
        }
    }
}
