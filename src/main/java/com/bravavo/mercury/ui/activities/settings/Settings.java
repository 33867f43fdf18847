package com.bravavo.mercury.ui.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.MainActivity;

/**
 * The settings screen. Opened at a section (an id such as R.id.prefs_base), it shows the
 * preference file of the same name; otherwise every section.
 */
public class Settings extends PreferenceActivity {

    public static final String EXTRA_SECTION = "section";

    public static void launch(Context context, int sectionId) {
        Intent intent = new Intent(context, Settings.class).putExtra(EXTRA_SECTION, sectionId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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
        int section = getIntent().getIntExtra(EXTRA_SECTION, 0);
        int xml = section == 0 ? 0 : getResources().getIdentifier(
                getResources().getResourceEntryName(section), "xml", getPackageName());
        if (xml != 0) {
            addPreferencesFromResource(xml);
        } else {
            addPreferencesFromResource(R.xml.settings);
            addPreferencesFromResource(R.xml.prefs_base);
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
