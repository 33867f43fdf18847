package com.bravavo.mercury.ui.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.bravavo.mercury.R;

/**
 * The settings screen, opened at a section (the id of its header, e.g. R.id.prefs_base).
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
        addPreferencesFromResource(R.xml.prefs_base);
    }
}
