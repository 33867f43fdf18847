/*
 * Fills a radio group with one button per theme from ThemeManager and checks the one that is
 * current. Clicking a button applies that theme in the manager, reapplies theming to the main
 * activity if it still exists, and closes the screen.
 */
package com.bravavo.mercury.ui.activities.skin;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravavo.mercury.AppBootstrap;
import com.bravavo.mercury.R;
import com.bravavo.mercury.theme.ThemeManager;
import com.bravavo.mercury.theme.ThemeResources;
import com.bravavo.mercury.ui.activities.MainActivity;

import java.util.List;

/**
 * Lists the themes; choosing one applies it to the browser and closes the screen.
 */
public class ThemeSkinActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_skin);
        RadioGroup group = (RadioGroup) findViewById(R.id.theme_group);
        final ThemeManager manager = ThemeManager.getInstance();
        final List<ThemeResources> themes = manager.getThemes();
        for (int i = 0; i < themes.size(); i++) {
            RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.theme_skin_item, group, false);
            // The button id carries the list index plus one, and onClick subtracts it again. For
            // example, the third theme gets id 3, and a click applies themes.get(2).
            button.setId(i + 1);
            button.setText(themes.get(i).getName());
            // This is an identity comparison, so a button is checked only when its entry is the
            // very object the manager reports as current.
            button.setChecked(themes.get(i) == manager.getCurrentTheme());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.applyTheme(themes.get(v.getId() - 1));
                    // If the main activity is gone, only the manager's choice changes here.
                    if (MainActivity.instance != null) {
                        AppBootstrap.applyTheme(MainActivity.instance);
                    }
                    finish();
                }
            });
            group.addView(button);
        }
    }
}
