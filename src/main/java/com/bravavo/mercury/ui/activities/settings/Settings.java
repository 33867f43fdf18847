package com.bravavo.mercury.ui.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.MainActivity;

/**
 * The settings of the one preference store. Opened at a section, it shows that section's screen.
 */
public class Settings extends PreferenceActivity {

    private static final String EXTRA_SECTION = "extra:section";

    public static void launch(Context context, int sectionId) {
        context.startActivity(new Intent(context, Settings.class).putExtra(EXTRA_SECTION, sectionId));
    }

    public static void show(Context context, int sectionId) {
        launch(context, sectionId);
    }

    public static void showMessage(Activity activity, int sectionId) {
        launch(activity, sectionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        int section = getIntent().getIntExtra(EXTRA_SECTION, 0);
        if (section != 0) {
            Preference preference = findPreference(getResources().getResourceEntryName(section));
            if (preference instanceof PreferenceScreen) {
                setPreferenceScreen((PreferenceScreen) preference);
            }
        }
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
